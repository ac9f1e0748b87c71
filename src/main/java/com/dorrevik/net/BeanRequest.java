/*
 * Turns a Volley GET's body into one Gson bean. parseNetworkResponse decodes and parses it off the
 * main thread, and deliverResponse hands the bean to the listener on the queue's delivery thread.
 */
package com.dorrevik.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * A GET whose JSON body is parsed into a bean of the given class.
 */
public class BeanRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final Class<T> beanClass;

    public BeanRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
            Class<T> beanClass) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.beanClass = beanClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or is UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T bean = new Gson().fromJson(json, beanClass);
            // Gson returns null for an empty body, and that is turned into a ParseError rather
            // than delivered as a null bean.
            if (bean == null) {
                return Response.error(new ParseError(response));
            }
            // The cache entry follows the answer's own cache headers.
            return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
