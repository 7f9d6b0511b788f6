/*
 * Hosts the home page in a WebView and connects it to native screens. onCreate builds the loading
 * spinner. findViews then wires the search and comment icons, exposes the activity to page scripts
 * as demo and fires a background program request, and setValues installs the WebViewClient and
 * loads loadUrl. The page drives native work through the public methods: setPingLun records the
 * URL the comment icon later opens, while playMove, playMp4, download, Jwzt_Comment and
 * shareContent start playback, a download service, comments or sharing. The WebViewClient shows
 * loadingBar from page start until finish or error, and keeps all navigation inside this WebView.
 */
package com.garvavia.jingcheng.phone.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.service.UIDownloadService;
import com.garvavia.jingcheng.phone.util.SendRequestManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Main_AActivity extends Activity {

	private WebView myWebView;
	/**
	 * Start page; setValues loads it, and shouldOverrideUrlLoading passes it to
	 * AppConstants.staysInWebView as the reference for deciding which links to follow.
	 */
	private final String loadUrl = AppConstants.ShouYe;

	/**
	 * Spinner shared by the WebViewClient callbacks; it is created in onCreate before setValues so
	 * it exists when the first page starts loading.
	 */
	private ProgressDialog loadingBar;
	/**
	 * Set only by setPingLun from page script; it is null until the page calls that, and the
	 * comment icon forwards whatever value it holds.
	 */
	private String commentUrl;
	private ImageView imageView_pinglun;
	
	private OnClickListener refreshListener = new OnClickListener() {
		public void onClick(View v) {
			myWebView.reload();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_a);
		loadingBar = new ProgressDialog(this);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		// findViews must run first, because setValues uses myWebView and the onPageFinished
		// callback uses imageView_pinglun, and both are assigned there.
		findViews();
		setValues();

	}

	/**
	 * 函数名:findViews 功能描述:查找view
	 */
	private void findViews() {
		myWebView = (WebView) findViewById(R.id.mywebview);
		WebSettings mWebSettings = myWebView.getSettings();
		mWebSettings.setSupportMultipleWindows(true);
		// Exposes this activity to page JavaScript as the object demo, which is how the page
		// reaches setPingLun, playMove, download and the other public methods.
		myWebView.addJavascriptInterface(this, "demo");
		imageView_pinglun = (ImageView) findViewById(R.id.shouye_pinglunsing);
		imageView_pinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ist = new Intent(Main_AActivity.this, Main_PingLunctivity.class);
				// Passes the URL last given by setPingLun; if the page never called it, the extra
				// is null.
				ist.putExtra("url", commentUrl);
				startActivity(ist);
			}
		});
		ImageView imageView_shou = (ImageView) findViewById(R.id.shouye_sercah);
		imageView_shou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ints = new Intent(Main_AActivity.this,SerachActivity.class);
				startActivity(ints);
			}
		});
		// Runs the request on a background thread so onCreate does not block on it; nothing here
		// waits for or reads its result.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SendRequestManager.sendProgramRequest("v.tvstation.example:8787");
			}
		}).start();
	}

	/**
	 * 函数名:setValues 功能描述:设置值
	 */
	private void setValues() {
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.requestFocus();
		// 拦截内部跳转设置
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the spinner on a failed load; the isShowing check avoids dismissing a
				// dialog that is not shown.
				if (loadingBar.isShowing()) {
					loadingBar.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown for every page start, including links loaded through
				// shouldOverrideUrlLoading, and hidden in onPageFinished or onReceivedError.
				loadingBar.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingBar.isShowing() && loadingBar != null) {
					loadingBar.dismiss();
				}
				// The comment icon appears only once there is history, so it stays hidden on the
				// start page; after one followed link canGoBack is true and it becomes visible.
				if(!myWebView.canGoBack()){
					imageView_pinglun.setVisibility(View.INVISIBLE);
				}else{
					imageView_pinglun.setVisibility(View.VISIBLE);
				}
			}

			// Always returns true, so the WebView never navigates by itself. A URL containing ///
			// shows a toast, one approved by staysInWebView is loaded here through view.loadUrl,
			// and any other link is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 写个简单的判断
				if (url.contains("///")) {
					Toast.makeText(Main_AActivity.this, "网址出现问题哦！",
							Toast.LENGTH_LONG).show();
				} else if (AppConstants.staysInWebView(Main_AActivity.this, url, loadUrl)) {
					view.loadUrl(url);
				}
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load of any page whose certificate fails validation
				// instead of proceeding.
				handler.cancel();
			}
		});

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.setJavaScriptEnabled(true);

		// Applies the same /// check used for links once to the start page, before the first load.
		if (loadUrl.contains("///")) {
			Toast.makeText(this, "您的网址有误哦！", Toast.LENGTH_LONG).show();
		} else {
			// 加载新的网页
			myWebView.loadUrl(loadUrl);
		}
	}

	
	/*
	 * function : 点播页面调用本地方法进行播放
	 */
	public void playMove(String path) {
		// Searches both CPU strings for ARMv7 or ARMv6 with isHave; cpuinfo[0] is empty if
		// /proc/cpuinfo could not be read.
		String[] cpuinfo = getCpuInfo();
		String armv7 = "ARMv7";
		String armv6 = "ARMv6";
		System.out.println("cpuinfo:" + cpuinfo[0]);
		boolean state1 = isHave(cpuinfo, armv7);
		boolean state2 = isHave(cpuinfo, armv6);
		Intent intent = new Intent();
		if (!state1 && !state2) {
			intent.putExtra("playUrl", path);
			intent.setClass(this, RtspActivity.class);
			startActivity(intent);
		} else {
			intent.putExtra("playUrl", path);
			intent.setClass(this, RtspActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Starts RtspActivity directly with the path as playUrl, without the CPU lookup done in
	 * playMove.
	 */
	public void playMp4(String path) {
		Intent intent = new Intent();
		intent.putExtra("playUrl", path);
		intent.setClass(this, RtspActivity.class);
		startActivity(intent);
	}

	private String urlstr;
	private String titles;
	UIDownloadService downloadService;
	
	/**
	 * Path and title go into fields because the dialog's confirm callback runs later; a second
	 * call before confirming overwrites them, so a confirm sends the latest pair.
	 */
	public void download(String path, String title) {
		urlstr = path;
		titles = title;
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.logo)
				.setTitle("提示")
				.setMessage("是否进行下载")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intentSer = new Intent(getApplicationContext(),
								UIDownloadService.class);
						// UIDownloadService receives flag startDown plus path and title as extras;
						// cancelling the dialog starts nothing.
						intentSer.putExtra("flag", "startDown");
						intentSer.putExtra("path", urlstr);
						intentSer.putExtra("title", titles);
						startService(intentSer);
					}
				}).setNegativeButton("取消", null).show();
	}

	/* function : 是否是支持的平台 */
	public static boolean isHave(String[] values, String target) {
		// Substring test on each element: values {"ARMv7 Processor rev 2 ", ""} with target ARMv7
		// returns true at index 0, and an empty array returns false.
		for (int i = 0; i < values.length; i++) {
			if (values[i].indexOf(target) != -1) {
				return true;
			}
		}
		return false;
	}

	/*
	 * function : 获取平台信息
	 */
	private String[] getCpuInfo() {
		// Both entries start empty, so on an IOException the caller gets {"", ""} rather than
		// null.
		String[] cpuInfo = { "", "" };
		String[] fields;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			try {
				// Skips the first two whitespace-separated fields, the key and the colon, and
				// joins the rest with trailing spaces: "Processor : ARMv7 Processor rev 2" gives
				// "ARMv7 Processor rev 2 ".
				fields = reader.readLine().split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
				}
				String line = reader.readLine();
				// A second line is optional and a missing one yields no fields; cpuInfo[1]
				// receives only the third field, so "Name : value" gives "value".
				fields = line == null ? new String[0] : line.split("\\s+");
				if (fields.length > 2) {
					cpuInfo[1] += fields[2];
				}
			} finally {
				// Closed in finally so the file is released even if reading or splitting throws.
				reader.close();
			}
		} catch (IOException e) {
		}
		return cpuInfo;

	}

	/**
	 * 函数名:onKeyDown 功能描述:实现webview的点击回退功能
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (no repeat) steps back in WebView history and consumes the
		// key; any other case returns false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
				return true;
			}
		}
		return false;
	}

	/*
	 * function : 页面调用本地评论
	 */
	public void Jwzt_Comment(String url) {
		Intent i = new Intent(this, ShowMyComment.class);
		i.putExtra("COMMENT_URL", url);
		startActivity(i);
	}

	/*
	 * function : 页面调用本地分享
	 */
	public void shareContent(String content) {
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("data", content);
		startActivity(i);
	}
	
	/**
	 * Called from page script to record the comment URL that the comment icon passes to
	 * Main_PingLunctivity.
	 */
	public void setPingLun(String url){
		System.out.println("ssling"+url);
		commentUrl = url;
	}
}
