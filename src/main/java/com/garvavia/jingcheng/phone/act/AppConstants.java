/*
 * Holds app-wide values: tag and index pairs for five screens, page URLs, a host and port string
 * and a shared handler. It also has one helper that decides whether a clicked link stays in the
 * in-app WebView or opens in the system browser.
 */
package com.garvavia.jingcheng.phone.act;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * app配置
 */
public final class AppConstants {

	/**
	 * 主界面Activity的标示
	 */
	public static final String INDEX_ACTIVITY = "INDEX_ACTIVITY";
	/**
	 * 主界面索引
	 */
	public static final int INDEX_ACTIVITY_INDEX = 0;

	/**
	 * Each screen has a string tag and an int index; the indexes run 0 to 4 in the order the pairs
	 * are declared.
	 */
	public static final String TYPE_ACTIVITY = "TYPE_ACTIVITY";
	public static final int TYPE_ACTIVITY_INDEX = 1;

	public static final String RANK_ACTIVITY = "RANK_ACTIVITY";
	public static final int RANK_ACTIVITY_INDEX = 2;

	/**
	 * 本地管理界面Activity的标示
	 */
	public static final String LOCAL_MANAGER_ACTIVITY = "LOCAL_MANAGER_ACTIVITY";
	/**
	 * 本地管理界面索引
	 */
	public static final int LOCAL_MANAGER_ACTIVITY_INDEX = 3;

	/**
	 * 更多界面Activity的标示
	 */
	public static final String MORE_ACTIVITY = "MORE_ACTIVITY";
	/**
	 * 更多界面索引
	 */
	public static final int MORE_ACTIVITY_INDEX = 4;

	/**
	 * These URLs are static but not final, so any code can reassign them at runtime.
	 */
	public static String ShouYe = "http://mobile.station.example/index.shtml";

	public static String ZhiBo = "http://mobile.station.example/live/index.shtml";

	public static String DianBo = "http://mobile.station.example/vod/index.shtml";
	
	public static String PaiPai = "http://mobile.station.example/paipai/index.shtml";

	public static String GengDuo = "http://mobile.station.example/more/index.shtml";

	/**
	 * The value ends in "keyword=", so callers append the search term directly.
	 */
	public static String SouSuo = "http://mobile.station.example/search/index.shtml?keyword=";

	/**
	 * Host and port with no scheme.
	 */
	public static String RingUpAndUpAddress = "video.station.example:8787"; 
	
	/**
	 * Public and static with no value here; it stays null until some caller assigns it.
	 */
	public static Handler handler;

	/**
	 * 页面里点到的链接：与本页同一站点的留在带 demo 接口的 WebView 里打开，返回 true；
	 * 其他站点的交给系统浏览器，返回 false，外站页面拿不到本地接口
	 */
	public static boolean staysInWebView(Context context, String url, String pageUrl) {
		Uri link = Uri.parse(url);
		// Hosts are compared case-insensitively; a link with no host, such as "mailto:x", never
		// matches and goes to the browser.
		if (link.getHost() != null && link.getHost().equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
			return true;
		}
		try {
			// If no app can handle the link, the exception is only printed and the method still
			// returns false.
			context.startActivity(new Intent(Intent.ACTION_VIEW, link));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
