/*
 * Shows the favourites page in a WebView whose JavaScript can call back into this activity under
 * the name "demo", either to start playback in RtspActivity or to confirm a download that
 * UIDownloadService performs. onCreate builds the loading spinner before setValues installs the
 * WebView clients that show and hide it, so that order must be kept. A link opens in the same
 * WebView only when AppConstants.staysInWebView allows it. The back button and the back key step
 * through WebView history before they close the activity. getCpuInfo and isHave read /proc/cpuinfo
 * for playMove.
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
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.service.UIDownloadService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Main_CollActivity extends Activity {

	private WebView myWebView;
	/**
	 * Start page, also passed to AppConstants.staysInWebView as the reference when deciding
	 * whether a clicked link may load here.
	 */
	final String loadUrl = "http://mobile.broadcaster.example/public/coll.shtml";
	private ImageButton back;
	// 设置加载进度显示对话框
	private ProgressDialog loadingBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_collect);
		// The spinner must exist before setValues runs, because the WebViewClient callbacks show
		// and dismiss it on every page load.
		loadingBar = new ProgressDialog(this);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		findViews();
		setValues();

	}

	private void findViews() {
		back = (ImageButton) findViewById(R.id.back);
		myWebView = (WebView) findViewById(R.id.mywebview);
		ImageView imageview_shouca = (ImageView) findViewById(R.id.shoucamg_sercah);
		imageview_shouca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ints = new Intent(Main_CollActivity.this,
						SerachActivity.class);
				startActivity(ints);
			}
		});
	}

	private void setValues() {
		back.setOnClickListener(backListener);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setAppCacheEnabled(true);
		// With LOAD_CACHE_ELSE_NETWORK a cached copy is used whenever one exists, even a stale
		// one, and the network is used only on a cache miss.
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		myWebView.getSettings().setDatabaseEnabled(true);
		// The path is built from this class's Java package name, giving
		// "/data/data/com.garvavia.jingcheng.phone.act/app_database/".
		myWebView.getSettings().setDatabasePath(
				"/data/data/" + getClass().getPackage().getName()
						+ "/app_database/");

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (loadingBar.isShowing()) {
					loadingBar.dismiss(); // 隐藏对话框
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String newUrl,
					Bitmap favicon) {
				// The spinner is shown at each page start, including links loaded through
				// shouldOverrideUrlLoading. It is hidden again in onPageFinished or
				// onReceivedError.
				loadingBar.show();
				super.onPageStarted(view, newUrl, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingBar.isShowing()) {
					loadingBar.dismiss(); // 隐藏对话框
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL containing "///" only produces a toast. Any other URL is loaded here only
				// if staysInWebView approves it, and otherwise nothing is loaded.
				if (url.contains("///")) {
					Toast.makeText(Main_CollActivity.this, "您的网址出现问题哦！",
							Toast.LENGTH_LONG).show();
				} else if (AppConstants.staysInWebView(Main_CollActivity.this, url, loadUrl)) {
					view.loadUrl(url);
				}
				// Returning true stops the WebView from navigating by itself, so the only
				// navigation is the explicit view.loadUrl above.
				return true;// 是否在当前点击的webview中打开
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so a page with a certificate problem is never
				// shown.
				handler.cancel();
			}
			
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// JavaScript alerts appear as a native dialog that cannot be cancelled. The user
				// must press "ok", which calls result.confirm() and lets the page script continue.
				// Returning true tells the WebView the alert has been handled.
				AlertDialog.Builder b = new AlertDialog.Builder(Main_CollActivity.this)
						.setTitle("").setMessage(message)
						.setPositiveButton("ok", new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}
		});

		// 设置滚动条样式
		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		// 使能Js脚本
		myWebView.getSettings().setJavaScriptEnabled(true);
		// 设置js功能接口类
		myWebView.addJavascriptInterface(this, "demo");

		if (loadUrl.contains("///")) {
			Toast.makeText(Main_CollActivity.this, "您的网址有误哦！", Toast.LENGTH_LONG)
					.show();
		} else {
			myWebView.loadUrl(loadUrl);
		}
	}

	//播放rtsp 播放器
		public void playMove(String mPlayUrl) {
			final String ARMV6 = "ARMv6";
			final String ARMV7 = "ARMv7";
			// cpuInfo[0] holds the processor name taken from the first line of /proc/cpuinfo, and
			// it is printed for logging.
			String cpuinfo[] = getCpuInfo();
			System.out.println("cpuinfo :" + cpuinfo[0]);
			boolean isArmv7 = isHave(cpuinfo, ARMV7);
			boolean isArmv6 = isHave(cpuinfo, ARMV6);
			Intent MovIntent = new Intent();
			// Both outcomes of the ARMv6/ARMv7 check start RtspActivity with the same "playUrl"
			// extra.
			if (isArmv7 || isArmv6) {
				MovIntent.putExtra("playUrl", mPlayUrl);
				MovIntent.setClass(Main_CollActivity.this,
						RtspActivity.class);
				startActivity(MovIntent);
			} else {
				MovIntent.putExtra("playUrl", mPlayUrl);
				MovIntent.setClass(Main_CollActivity.this, RtspActivity.class);
				startActivity(MovIntent);
			}

		}
		public void playMp4(String mPlayPath)
		{
			Intent MovIntent = new Intent();
			MovIntent.putExtra("playUrl", mPlayPath);
			MovIntent.setClass(Main_CollActivity.this, RtspActivity.class);
			startActivity(MovIntent);
		}
	//下载
	public void download(String paths,String titles) {
		// 把要下载的地址放在此处
		urlstr = paths;
		this.titles = titles;
		// The URL and title are saved in fields so the positive-button callback can read them
		// after the dialog closes. If download is called again before the user confirms, the newer
		// values are sent to the service.
		new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle("提示")
				.setMessage("是否进行下载?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intentSer = new Intent(getApplicationContext(),
								UIDownloadService.class);
						intentSer.putExtra("flag", "startDown");
						intentSer.putExtra("path", urlstr);
						intentSer.putExtra("title", Main_CollActivity.this.titles);
						startService(intentSer);
					}
				}).setNegativeButton("取消", null).show();

	}

	/**
	 * These fields are written by download and read by its confirmation callback.
	 */
	private String urlstr;
	private String titles;

	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			myWebView.reload();
		}
	};
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The on-screen back button goes back one page in the WebView while history exists.
			// With no history it closes the activity.
			if (myWebView.canGoBack())
				myWebView.goBack();
			else
				finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// A repeated back event (repeat count above 0) is ignored. The first press goes back one
		// page, or closes the activity when there is no history.
		if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断是否有按键事件，有才会进入判断
			if (myWebView.canGoBack()) {// 判断是否有上一个网页的标签记录，有则继续网页后退
				myWebView.goBack();// 网页后退
				return true;
			} else
				finish();
		}
		// Other keys, and a back press that called finish(), return false.
		return false;
	}
//判断芯片的方法
	public static boolean isHave(String str[], String target) {
		// Substring match across every entry, so for example "ARMv7 Processor rev 1 (v7l) "
		// contains "ARMv7". An empty array returns false.
		for (int i = 0; i < str.length; i++) {
			if (str[i].indexOf(target) != -1)
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @return 读取 /proc/cpuinfo 前两行：第一行第三列起的处理器名称，以及第二行第三列的值。
	 */
	private String[] getCpuInfo() {
		String firstLine = "", secondLine = "";
		String[] cpuInfo = { "", "" };
		String[] fields;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			try {
				// A first line such as "Processor : ARMv7 Processor rev 1 (v7l)" splits into
				// ["Processor", ":", "ARMv7", ...]. Fields from index 2 on are joined, each
				// followed by a space, giving "ARMv7 Processor rev 1 (v7l) ".
				firstLine = reader.readLine();
				fields = firstLine.split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
				}
				secondLine = reader.readLine();
				// A missing second line, or one with fewer than three fields, leaves cpuInfo[1] as
				// "". An IOException returns both entries as read so far.
				fields = secondLine == null ? new String[0] : secondLine.split("\\s+");
				if (fields.length > 2) {
					cpuInfo[1] += fields[2];
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return cpuInfo;
	}
	
}
