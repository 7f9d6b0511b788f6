/*
 * Hosts a WebView page loaded from the "url" intent extra and exposes this activity to the page's
 * script under the name "demo", so script can call the public methods below to play video,
 * download, open comments or share. onCreate reads the URL first, findViews wires the WebView and
 * the search button, and setValues installs the WebViewClient and loads the URL; that order
 * matters because setValues reads loadUrl. A spinner dialog is shown whenever a page starts and is
 * dismissed when it finishes or fails. The back key walks WebView history before closing the
 * activity.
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
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.service.UIDownloadService;
import com.garvavia.jingcheng.phone.util.SendRequestManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Main_PingLunctivity extends Activity {
	/**
	 * 展现页面的webview
	 */
	private WebView myWebView;
	/**
	 * Starting URL from the intent; it is also passed to AppConstants.staysInWebView when each
	 * clicked link is judged.
	 */
	private String loadUrl;
	/**
	 * 进度条
	 */
	private ProgressDialog loadingBar;
	/**
	 * urlstr and titles hold the last download request so the confirm button's listener reads them
	 * at click time; a second download call before confirming overwrites them.
	 */
	private String urlstr;
	private String titles;
	/**
	 * 重新加载的点击事件
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			myWebView.reload();
		}
	};

	/**
	 * 生命周期函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_pinglun);
		// Built once here and reused for every page load by the WebViewClient callbacks in
		// setValues.
		loadingBar = new ProgressDialog(this);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		loadUrl = getIntent().getStringExtra("url");
		findViews();
		setValues();
	}

	/**
	 * 绑定页面控件
	 */
	private void findViews() {
		myWebView = (WebView) findViewById(R.id.mywebviews);
		myWebView.getSettings().setSupportMultipleWindows(true);
		// Every public method of this activity becomes callable from page JavaScript as
		// demo.methodName.
		myWebView.addJavascriptInterface(this, "demo");
		myWebView.requestFocus();
		ImageView imageView_shou = (ImageView) findViewById(R.id.shouye_sercahs);
		imageView_shou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ints = new Intent(Main_PingLunctivity.this, SerachActivity.class);
				startActivity(ints);
			}
		});
		// The request runs on a new thread so it does not block the UI thread during onCreate.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SendRequestManager.sendProgramRequest("v.media.example:8787");
			}
		}).start();
	}

	private void setValues() {
		myWebView.getSettings().setDomStorageEnabled(true);// 重要
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.requestFocus();
		myWebView.setWebViewClient(new WebViewClient() {

			// 页面出错的方法，防止webview直接显示出错的的信息
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingBar.isShowing()) {
					loadingBar.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// webview的开始加载方法
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown at every page start, including links loaded through
				// shouldOverrideUrlLoading; the matching dismissals are in onPageFinished and
				// onReceivedError.
				loadingBar.show();
				super.onPageStarted(view, url, favicon);
			}

			// webview结束加载方法
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingBar.isShowing()) if (loadingBar != null) loadingBar.dismiss();

				myWebView.canGoBack();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "///" is refused with a toast; otherwise a link that
				// staysInWebView approves is loaded into this same WebView. Every branch returns
				// true, so the WebView never navigates on its own, and a link that neither branch
				// loads is dropped.
				if (url.contains("///")) {
					Toast.makeText(Main_PingLunctivity.this, "网址出现问题哦！", Toast.LENGTH_LONG).show();
				} else if (AppConstants.staysInWebView(Main_PingLunctivity.this, url, loadUrl)) { // 如果不需要其他对点击链接事件的处理返回true，否则返回false
					view.loadUrl(url);
					return true;
				}
				return true;
			}


			@SuppressLint("NewApi")
			@Override
            public void onReceivedSslError(WebView view, SslErrorHandler
                    handler, SslError error) {
                // Cancelling makes the WebView abort a load whose certificate check failed instead
                // of proceeding with it.
                handler.cancel() ;
            }
		});
		
		myWebView.getSettings().setDomStorageEnabled(true);// 重要

		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Applies the same "///" rejection used for clicked links to the starting URL; nothing is
		// loaded in that case.
		if (loadUrl.contains("///")) {
			Toast.makeText(Main_PingLunctivity.this, "您的网址有误哦！", Toast.LENGTH_LONG).show();
		} else {
			myWebView.loadUrl(loadUrl);
		}
	}

	/**
	 * js调播放
	 * 
	 * @param path
	 */
	public void playMove(String path) {
		// Checks whether the CPU description names ARMv7 or ARMv6, but both branches open
		// RtspActivity with the path under "playUrl", so the launch is the same either way.
		String[] cpuinfo = getCpuInfo();
		String armv7 = "ARMv7";
		String armv6 = "ARMv6";
		System.out.println("cpuinfo:" + cpuinfo[0]);
		boolean state1 = isHave(cpuinfo, armv7);
		boolean state2 = isHave(cpuinfo, armv6);
		Intent intent = new Intent();
		if (state1 || state2) {
			intent.putExtra("playUrl", path);
			intent.setClass(Main_PingLunctivity.this, RtspActivity.class);
			startActivity(intent);
		} else {
			intent.putExtra("playUrl", path);
			intent.setClass(Main_PingLunctivity.this, RtspActivity.class);
			startActivity(intent);
		}

	}


	/**
	 * js调播放
	 * 
	 * @param path
	 */
	public void playMp4(String path) {
		Intent intent = new Intent();
		intent.putExtra("playUrl", path);
		intent.setClass(Main_PingLunctivity.this, RtspActivity.class);
		startActivity(intent);

	}

	/**
	 * js调下载
	 * 
	 * @param path
	 *            视频下载路径
	 * @param  title标题
	 */
	public void download(String path, String title) {
		urlstr = path;
		titles = title;
		new AlertDialog.Builder(Main_PingLunctivity.this).setIcon(R.drawable.logo).setTitle("提示").setMessage("是否进行下载")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intentSer = new Intent(getApplicationContext(), UIDownloadService.class);
						intentSer.putExtra("flag", "startDown");
						intentSer.putExtra("path", urlstr);
						intentSer.putExtra("title", titles);
						startService(intentSer);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Linear scan that returns true on the first element containing s as a substring; an empty
	 * array gives false.
	 */
	public static boolean isHave(String[] strs, String s) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].indexOf(s) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取手机cpu信息
	 * 
	 * @return
	 */
	private String[] getCpuInfo() {
		String[] cpuInfo = { "",
				"" };
		String[] fields;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			try {
				// The first line is split on whitespace and words from index 2 on are joined with
				// trailing spaces, e.g. "Processor : ARMv7 Processor rev 0" gives "ARMv7 Processor
				// rev 0 ". The second line contributes only its third word, to cpuInfo[1].
				fields = reader.readLine().split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
				}
				String line = reader.readLine();
				fields = line == null ? new String[0] : line.split("\\s+");
				if (fields.length > 2) {
					cpuInfo[1] += fields[2];
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		// After a read error the array keeps whatever was filled so far, at worst two empty
		// strings.
		return cpuInfo;
	}

	/**
	 * 按下返回键值触发事件
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first back press (repeat count 0) acts: it goes back one page and consumes the
		// key if history exists, otherwise it finishes the activity; held-key repeats and other
		// keys return false.
		if ((keyCoder == KeyEvent.KEYCODE_BACK)) {
			if (event.getRepeatCount() == 0) {
				if (myWebView.canGoBack()) {
					myWebView.goBack();
					return true;
				}
				Main_PingLunctivity.this.finish();
			}
		}

		return false;
	}
	/**
	 * js调评论页面
	 */
	public void Jwzt_Comment(String url) {
		// Opens ShowMyComment with the script-supplied URL under "COMMENT_URL".
		Intent i = new Intent(this, ShowMyComment.class);
		i.putExtra("COMMENT_URL", url);
		startActivity(i);
	}
	public void shareContent(String content){
		// Passes script-supplied text to ShareActivity under the "data" extra.
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("data", content);
		startActivity(i);
	}

}
