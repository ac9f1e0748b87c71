/*
 * Stand-in for the two servers the app talks to: the channel SDK's plugin server and the game's order server.
 * It answers whatever host was asked for: the app reaches it only through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so no host in the app's code changes.
 * Run alone: java -cp target/test-classes org.talvevan.mehuan.dorrevik.StandInServer [port] [plugin folder]
 */
package org.talvevan.mehuan.dorrevik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
	private final HttpServer server;
	private final File pluginDir;

	public StandInServer(int port, File pluginDir) throws IOException {
		this.pluginDir = pluginDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/plugin/init", this::init);
		server.createContext("/plugin/file/", this::file);
		server.createContext("/centergate/dorrevikQuery.jsp", this::order);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The plugin to install is the folder's last file by name; its version is the number in its name. */
	private void init(HttpExchange ex) throws IOException {
		File[] plugins = pluginDir.listFiles();
		if (!params(ex.getRequestURI().getRawQuery()).containsKey("appId") || plugins == null || plugins.length == 0) {
			send(ex, 400, "");
			return;
		}
		Arrays.sort(plugins);
		File plugin = plugins[plugins.length - 1];
		String name = plugin.getName();
		send(ex, 200, "{\"downloadUrl\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/plugin/file/" + name
				+ "\",\"fileHash\":\"" + md5(Files.readAllBytes(plugin.toPath())) + "\",\"versionCode\":"
				+ name.replaceAll("\\D", "") + "}");
	}

	private void file(HttpExchange ex) throws IOException {
		File plugin = new File(pluginDir, new File(ex.getRequestURI().getPath()).getName());
		if (!plugin.isFile()) {
			send(ex, 404, "");
			return;
		}
		byte[] body = Files.readAllBytes(plugin.toPath());
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** An order line for the posted order; an empty body when umid or cpOrder is missing. */
	private void order(HttpExchange ex) throws IOException {
		Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String umid = p.get("umid"), cpOrder = p.get("cpOrder");
		if (umid == null || umid.isEmpty() || cpOrder == null || cpOrder.isEmpty()) {
			send(ex, 200, "");
			return;
		}
		send(ex, 200, "orderNo=SI" + cpOrder + "&cpOrder=" + cpOrder + "&umid=" + umid + "&money=" + p.get("productPrice")
				+ "&productName=" + p.get("productName") + "&roleName=" + p.get("roleName") + "\n");
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				new File(args.length > 1 ? args[1] : "stubs/plugin"));
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
	}
}
