/*
 * Shows one fixed page in a WebView, with a spinner dialog while pages load plus back and refresh
 * buttons. onCreate builds the dialog first, then findViews binds the views and setValues
 * configures the WebView, attaches its clients and starts the first load. The WebViewClient
 * callbacks share loadingBar to show and dismiss the spinner. Intercepted links load here only
 * when AppConstants.staysInWebView agrees, and both back paths step through WebView history before
 * finishing.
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

public class Main_ETwoActivity extends Activity {
	/**
	 * Start page; it is also the reference passed to AppConstants.staysInWebView for every
	 * intercepted link, and the string the refresh button checks.
	 */
	final String loadUrl = "http://mobile.tvstation.example/about/history.shtml";
	private WebView morewebView;
	private ImageButton back;
	private ImageView refresh;
	
	private ProgressDialog loadingBar;//webview的加载对话框

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.main_etwo);
		loadingBar = new ProgressDialog(this);//进度条重新初始化
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		
		// findViews must run first, because setValues dereferences back, refresh and morewebView.
		findViews();
		setValues();
	}

	private void findViews() {
		morewebView = (WebView) findViewById(R.id.webview);
		back = (ImageButton) findViewById(R.id.back);// 返回按钮
		refresh = (ImageView) findViewById(R.id.refresh);// 刷新
	}
	
	private void setValues() {
		back.setOnClickListener(backListener);
		refresh.setOnClickListener(refreshListener);
		morewebView.getSettings().setDomStorageEnabled(true);
		morewebView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
		morewebView.getSettings().setAppCacheEnabled(true);// 设置缓存
		// Serves a cached copy whenever one exists, even a stale one, and goes to the network only
		// when nothing is cached.
		morewebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式
		morewebView.getSettings().setDatabaseEnabled(true); // 开启 database storage API 功能
		// Built from this class's package, so the path is
		// /data/data/com.garvavia.jingcheng.phone.act/app_database/.
		morewebView.getSettings().setDatabasePath(
				"/data/data/" + getClass().getPackage().getName()
						+ "/app_database/");
		morewebView.getSettings().setSupportZoom(true);// 支持缩放
		morewebView.requestFocus();
		morewebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadingBar != null) {
					loadingBar.show();//开始加载对话框
				}
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingBar != null && loadingBar.isShowing()) {
					loadingBar.dismiss();
					// Clearing the field means the spinner appears only for the first page; later
					// loads skip it through the null check in onPageStarted.
					loadingBar = null;
				}
			
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("///")) {
					Toast.makeText(Main_ETwoActivity.this, "网址出现问题哦！",
							Toast.LENGTH_LONG).show();
				} else if (AppConstants.staysInWebView(Main_ETwoActivity.this, url, loadUrl)) {
					view.loadUrl(url);
				}
				// Always true, so WebView never follows a link on its own; only the explicit
				// loadUrl above loads it, and a rejected link does nothing.
				return true;
			}

			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				// Any certificate error aborts that load.
				handler.cancel();
			}
		});
		morewebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Page alerts become a native dialog that cannot be cancelled, so ok is the only
				// way to reach result.confirm() and let the script continue; returning true marks
				// the alert as handled.
				AlertDialog.Builder b = new AlertDialog.Builder(Main_ETwoActivity.this)
						.setTitle("").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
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

		morewebView.getSettings().setDomStorageEnabled(true); // 开启DOM
																// storage应用
		morewebView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		morewebView.getSettings().setJavaScriptEnabled(true);
		morewebView.addJavascriptInterface(this, "demo");
		
		if (loadUrl.contains("///")) {
			Toast.makeText(Main_ETwoActivity.this, "网址出现问题哦！",
					Toast.LENGTH_LONG).show();
		} else {
			morewebView.loadUrl(loadUrl);
		}
		
	}

	public void playMove(String path) {
		Intent intent = new Intent();
		intent.putExtra("playUrl", path);
		intent.setClass(Main_ETwoActivity.this, RtspActivity.class);
		startActivity(intent);
	}

	public void playMp4(String path) {
		Intent intent = new Intent();
		intent.putExtra("playUrl", path);
		intent.setClass(Main_ETwoActivity.this, RtspActivity.class);
		startActivity(intent);

	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(morewebView.canGoBack()){
				morewebView.goBack();
			}else{
				finish();
			}

		}
	};
	
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks the fixed start URL, not the current page, then reloads whatever page is
			// shown now.
			if (loadUrl.contains("///")) {
				Toast.makeText(Main_ETwoActivity.this, "网址出现问题哦！",
						Toast.LENGTH_LONG).show();
			} else {
				morewebView.reload();
			}

		}
	};
	@Override
	public void onBackPressed() {
		if(morewebView.canGoBack()){
			morewebView.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (loadingBar != null && loadingBar.isShowing()) {
			loadingBar.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the activity clears a spinner left over from a load that was running when
		// it paused.
		if (loadingBar != null) {
			if (loadingBar.isShowing()) {
				loadingBar.dismiss();
			}
		}
	}
	
}
