/*
 * Concrete SDK binding that fixes the SDK number. Its initSDK uses connectCeshiServer to choose
 * the test or official query URL, then creates a fresh instance for the running activity.
 */
package org.zenvenix;

import com.talvevan.publiclib.GameActivity;

import org.cocos2dx.beauty.mehuan;

public class sdk extends DorrevikSdk {

	private static final String official_dorrevikQuery_url = "http://mh.gamehost.example:7038/centergate/dorrevikQuery.jsp";

	static {
		SdkNum = 604103001;

	}

	public sdk(GameActivity activity) {
		super(activity);
	}

	public static void initSDK() {
		if (connectCeshiServer) {
			dorrevikQuery_url = test_dorrevikQuery_url;
		} else {
			dorrevikQuery_url = official_dorrevikQuery_url;
		}

		instance = new sdk(mehuan.s_BeautyActivityIntance);

	}

}
