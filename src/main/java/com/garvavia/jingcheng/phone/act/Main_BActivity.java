/*
 * Hosts a live-stream web page in a WebView and turns calls from that page into native screens.
 * onCreate builds the loading spinner, findViews binds the view and the search icon, and setValues
 * configures the WebView before loading the start address. Its WebViewClient shows the spinner
 * when a page starts and hides it when the page finishes or fails. Every link click is filtered
 * through a "///" check and AppConstants.staysInWebView. Public string methods such as playMp4,
 * download, Jwzt_Comment and shareContent start other activities or the download service with the
 * address they are given.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.service.UIDownloadService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 直播界面
 */
public class Main_BActivity extends Activity{
	/** webView */
	private WebView myWebView;
	/**
	 * Start page, and also the reference address passed to AppConstants.staysInWebView on every
	 * link click.
	 */
	final String loadUrl = AppConstants.ZhiBo;//直播初始地址
	/** 等待条 */
	private ProgressDialog loadingBar;
	/**
	 * Written by download and read only when its dialog is confirmed, so a second download call
	 * before the tap replaces what is sent.
	 */
	private String urlstr;
	private String titles;
	// 后退
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Without history the click does nothing, so the first page is never left.
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}
		}
	};
	// 刷新
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			myWebView.reload();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_b);
		// Must be built before setValues, because its first loadUrl triggers onPageStarted, which
		// calls show.
		loadingBar = new ProgressDialog(this);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		// findViews must run first because setValues uses myWebView.
		findViews();
		setValues();
	}
	
	//初始化UI   
	private void findViews() {
		myWebView = (WebView) findViewById(R.id.mywebview);		
		//搜索
		ImageView image_zhi=(ImageView) findViewById(R.id.zhibo_sercah);
		image_zhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ints=new Intent(Main_BActivity.this,SerachActivity.class);
				startActivity(ints);				
			}
		});
	}
	
	

	// 初始化WebView的设置
	private void setValues() {
		myWebView.getSettings().setSupportZoom(true);// 可缩放
		myWebView.getSettings().setJavaScriptEnabled(true);// js能用
		myWebView.requestFocus();
		
		myWebView.setWebViewClient(new WebViewClient() {			

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Both this callback and onPageFinished may dismiss the spinner; the isShowing
				// check makes whichever runs second do nothing.
				if(loadingBar.isShowing()){
					loadingBar.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingBar.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(loadingBar.isShowing()){
					loadingBar.dismiss();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				if(url.contains("///"))
				{
					Toast.makeText(Main_BActivity.this, "您的网址出现问题哦！", Toast.LENGTH_LONG).show();
				}else if (AppConstants.staysInWebView(Main_BActivity.this, url, loadUrl)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书有误时不加载
				System.out.println("dizhiyouwu");
				// Cancelling stops loading a page whose certificate fails validation.
				handler.cancel();
			}

		});
		myWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
			// Replaces the default alert with a native dialog. It cannot be cancelled, so ok is
			// the only exit, and its result.confirm lets the page's blocked alert call return.
			AlertDialog.Builder b = new android.app.AlertDialog.Builder(Main_BActivity.this)
			.setTitle("")
			.setMessage(message)
			.setPositiveButton("ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						}
					});
			b.setCancelable(false);
			b.create();
			b.show();
			// Returning true tells the WebView that this client has handled the alert.
			return true;
			}
		});
		myWebView.getSettings().setDomStorageEnabled(true);	
		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条覆盖在内容外侧
		myWebView.getSettings().setJavaScriptEnabled(true);// 开启javascript设置
		// Registers this activity with page script under the name demo. No Java in this file calls
		// the public string-taking methods below, so this bridge is how they are reached.
		myWebView.addJavascriptInterface(this,"demo");
		// The same "///" rule used for link clicks, applied to the start address; on a match
		// nothing loads.
		if(loadUrl.contains("///"))
		{
			Toast.makeText(this, "您的网址有误哦！", Toast.LENGTH_LONG).show();
		}else{
			myWebView.loadUrl(loadUrl); // 加载http协议的地址
		}
	}
	// 播放视频
		public void playMp4(final String path) {
			// 判断手机的CPU信息-open
			String[] cpuinfo = getCpuInfo();
			// getCpuInfo puts model text in [0] and one field in [1]; both stay empty if
			// /proc/cpuinfo cannot be read.
			String ARMv7 = "ARMv7";
			String ARMv6 = "ARMv6";
			System.out.println("cpuinfo :" + cpuinfo[0]);
			boolean state1 = isHave(cpuinfo, ARMv7);
			boolean state2 = isHave(cpuinfo, ARMv6);
			// 跳转
			Intent intent = new Intent();
			// Both branches start RtspActivity with the same playUrl extra, so the CPU result only
			// appears in the printed line.
			if (state1 || state2) {
				intent.putExtra("playUrl", path);
				intent.setClass(Main_BActivity.this, RtspActivity.class);
				startActivity(intent);
			} else {
			
				intent.putExtra("playUrl", path);
				intent.setClass(Main_BActivity.this, RtspActivity.class);
				startActivity(intent);
				
			}
		}

	public void download(final String path,final String title) {
		urlstr = path;
		titles = title;
		new AlertDialog.Builder(Main_BActivity.this)
				.setIcon(R.drawable.logo)
				.setTitle("提示")
				.setMessage("是否进行下载")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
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

	// 判断数组中是否包含某字符串
	public static boolean isHave(String[] strs, String s) {
		// Substring match against each element, stopping at the first hit; an empty array gives
		// false. For example, {"ARMv7 Processor rev 0 ", ""} with "ARMv7" returns true at index 0.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].indexOf(s) != -1) {
				return true;
			}
		}
		return false;
	}

	// 获取CPU相关信息
	private String[] getCpuInfo() {
		String line = "";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率

		String[] fields;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			try {
				line = reader.readLine();
				// Fields 0 and 1 are treated as the label and the colon, and everything after them
				// is joined with trailing spaces. For example, "Processor : ARMv7 Processor rev 0
				// (v7l)" gives "ARMv7 Processor rev 0 (v7l) ".
				fields = line.split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
				}
				line = reader.readLine();
				// The second line may be missing; only its third field, if present, goes into
				// cpuInfo[1].
				fields = line == null ? new String[0] : line.split("\\s+");
				if (fields.length > 2) {
					cpuInfo[1] += fields[2];
				}
			} finally {
				// The reader is closed even if parsing throws. An IOException is then swallowed
				// and the partly filled array is returned.
				reader.close();
			}
		} catch (IOException e) {
		}
		return cpuInfo;
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {		
		// Only the first event of a press is used, so holding the key steps back once. Any other
		// key, or no history, returns false without calling super.
		if ((keyCoder == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
				return true;
			}
		}
		return false;
	}
	//接口   播放评论
	public void Jwzt_Comment(String url){
		// Opens ShowMyComment with the address under the key COMMENT_URL.
		Intent i = new Intent(this, ShowMyComment.class); 
		i.putExtra("COMMENT_URL", url);
		startActivity(i);
	}
		
	//分享接口
	public void shareContent(String url){
		// Sends the address to ShareActivity under the key data.
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("data", url);
		startActivity(i);
	}
}
