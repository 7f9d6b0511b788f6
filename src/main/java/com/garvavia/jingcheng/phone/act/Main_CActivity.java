/*
 * Hosts an on-demand page from AppConstants.DianBo in a WebView whose header icons follow the page
 * history. onCreate builds the spinner, findViews configures the view and wires the search and
 * comment icons, and setValues adds storage settings, the WebViewClient, the header back icon and
 * the script object named demo before loading the start address. After each page finishes, the
 * comment and back icons show only when there is history, and the logo only when there is none.
 * Page script supplies the comment address through setPingLun and opens the playback, download,
 * comment and share screens through the other public string methods.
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

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 第C界面
 */
public class Main_CActivity extends Activity{

	/**
	 * Start page, and the reference address passed to AppConstants.staysInWebView on every link
	 * click.
	 */
	final String loadUrl = AppConstants.DianBo;

	private WebView myWebView;// webview
	private ProgressDialog loadingBar;// 等待条
	private String urlstr;
	private String titles;
	/** 布局 */
	private ImageView img_pinglun;
	private ImageView img_search;
	private ImageView back_main_c;
	private ImageView logo;
	/**
	 * Null until page script calls setPingLun. After that it keeps the last value across
	 * navigations, because nothing resets it.
	 */
	private String url_pinglun;//评论地址
	// 刷新
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			myWebView.reload();
		}
	};
	// 后退
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_c);
		// Built before setValues, whose first loadUrl fires onPageStarted and shows it.
		loadingBar = new ProgressDialog(this);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		findViews();
		setValues();
	}

	private void findViews() {
		myWebView = (WebView) findViewById(R.id.mywebview);
		myWebView.getSettings().setSupportZoom(true);// 可缩放
		myWebView.getSettings().setJavaScriptEnabled(true);// js能用
		myWebView.requestFocus();
		img_search = (ImageView) findViewById(R.id.iv_search);
		// 评论
		img_pinglun = (ImageView) findViewById(R.id.lanmu_pinglundizhi);
		logo = (ImageView) findViewById(R.id.logo);
		back_main_c = (ImageView) findViewById(R.id.back_main_c);

		// 搜索
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main_CActivity.this,
						SerachActivity.class);
				startActivity(intent);
			}
		});

		// 评论
		img_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null means no page has supplied a comment address yet, so only a toast is shown.
				if (url_pinglun!=null) {
					Intent ist = new Intent(Main_CActivity.this, Main_PingLunctivity.class);
					System.out.println("url"+url_pinglun);
					ist.putExtra("url", url_pinglun);
					startActivity(ist);
				} else {
					Toast.makeText(Main_CActivity.this, "暂无评论", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 初始化WebView的设置
	private void setValues() {
		// These settings are applied before the loadUrl at the end of this method, so the first
		// page already gets them.
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setAppCacheEnabled(true);
		myWebView.getSettings().setDatabaseEnabled(true);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Both this callback and onPageFinished may dismiss the spinner; the isShowing
				// check makes the second call do nothing.
				if (loadingBar.isShowing()) {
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
				if (loadingBar.isShowing() && loadingBar != null) {
					loadingBar.dismiss();
				}
				
				// No history means the start page is showing: the comment and back icons are
				// hidden and the logo appears. Any deeper page shows the reverse.
				if (!myWebView.canGoBack()) {  
					img_pinglun.setVisibility(View.INVISIBLE);
					back_main_c.setVisibility(View.INVISIBLE);
					logo.setVisibility(View.VISIBLE);
				} else {			
					img_pinglun.setVisibility(View.VISIBLE);
					back_main_c.setVisibility(View.VISIBLE);	
					logo.setVisibility(View.INVISIBLE);
				} 				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true on every path keeps all navigation in code. A "///" URL only
				// shows a toast, and a URL accepted by staysInWebView is loaded into this view.
				if (url.contains("///")) {
					Toast.makeText(Main_CActivity.this, "您的网址出现问题哦！",
							Toast.LENGTH_LONG).show();
				} else if (AppConstants.staysInWebView(Main_CActivity.this, url, loadUrl)) {
					view.loadUrl(url);
				}
				return true;
			}

			// Cancelling stops loading a page whose certificate fails validation.
			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书有误时不加载
				handler.cancel();
			}

		});
		// 后退
		back_main_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If stepping back reaches the first page, the logo shows at once. onPageFinished
				// sets all three icons again when that page has loaded.
				if (myWebView.canGoBack()) {
					myWebView.goBack();
					if (!myWebView.canGoBack()) {					
						logo.setVisibility(View.VISIBLE);
						back_main_c.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		//设置webView
		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条覆盖在内容外侧
		myWebView.getSettings().setJavaScriptEnabled(true);// 开启javascript设置
		// Registers this activity with page script as demo. No Java here calls setPingLun,
		// playMove, playMp4, download, Jwzt_Comment or shareContent, so this bridge is how they
		// are reached.
		myWebView.addJavascriptInterface(this,"demo");

		// The same "///" rule used for link clicks; on a match nothing loads.
		if(loadUrl.contains("///")){
			Toast.makeText(Main_CActivity.this, "您的网址有误哦！", Toast.LENGTH_LONG).show();
		}else{
			myWebView.loadUrl(loadUrl); // 加载http协议的地址
		}

	}

	// 播放rtsp视频
	public void playMove(final String path) {
		// 判断手机的CPU信息-open
		String[] cpuinfo = getCpuInfo();
		// getCpuInfo puts model text in [0] and one field in [1]; both stay empty when the file
		// cannot be read.
		String ARMv7 = "ARMv7";
		String ARMv6 = "ARMv6";
		System.out.println("cpuinfo :" + cpuinfo[0]);
		boolean state1 = isHave(cpuinfo, ARMv7);
		boolean state2 = isHave(cpuinfo, ARMv6);
		// 跳转
		Intent intent = new Intent();
		// Both branches start RtspActivity with the same playUrl extra.
		if (state1 || state2) {
			intent.putExtra("playUrl", path);
			intent.setClass(Main_CActivity.this, RtspActivity.class);
			startActivity(intent);
		} else {
		
			intent.putExtra("playUrl", path);
			intent.setClass(Main_CActivity.this, RtspActivity.class);
			startActivity(intent);			
		}
	}
	// 播放点播视频
	public void playMp4(final String path) {
		// Same target and extra as playMove, but with no CPU check.
		Intent intent = new Intent();
		intent.putExtra("playUrl", path);
		intent.setClass(Main_CActivity.this, RtspActivity.class);
		startActivity(intent);
	}
	// 下载
	public void download(final String path,final String title) {
		// Kept in fields that the dialog's confirm handler reads at tap time, so a later call
		// before the tap replaces them.
		urlstr = path;
		titles = title;
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.logo)
				.setTitle("提示")
				.setMessage("是否进行下载?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentSer = new Intent(
										getApplicationContext(),
										UIDownloadService.class);
								// UIDownloadService receives the flag startDown together with the
								// stored path and title; the cancel button only closes the dialog.
								intentSer.putExtra("flag", "startDown");
								intentSer.putExtra("path", urlstr);
								intentSer.putExtra("title", titles);

								startService(intentSer);

							}
						}).setNegativeButton("取消", null).show();

	}

	// 判断数组中是否包含某字符串
	public static boolean isHave(String[] strs, String s) {
		// Returns true on the first element containing s as a substring; an empty array gives
		// false.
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
				// Skips the label and colon fields. For example, "Processor : ARMv7 Processor rev
				// 0 (v7l)" gives "ARMv7 Processor rev 0 (v7l) ".
				fields = line.split("\\s+");
				for (int i = 2; i < fields.length; i++) {
					cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
				}
				line = reader.readLine();
				// A missing second line leaves cpuInfo[1] empty, as does a line with fewer than
				// three fields.
				fields = line == null ? new String[0] : line.split("\\s+");
				if (fields.length > 2) {
					cpuInfo[1] += fields[2];
				}
			} finally {
				// The reader is closed even if parsing throws; an IOException is swallowed and the
				// partial array is returned.
				reader.close();
			}
		} catch (IOException e) {
		}
		return cpuInfo;
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first event of a press steps back when history exists; otherwise returns false
		// without calling super.
		if ((keyCoder == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (myWebView.canGoBack())
			myWebView.goBack();
		else {
			this.finish();
		}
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
	
	//从JS获取评论地址
	public void setPingLun(String url){
		// The stored value is what the comment icon later sends to Main_PingLunctivity under the
		// key url.
		System.out.println("url"+url);
		System.out.println("url"+url);
		System.out.println("url"+url);
		url_pinglun = url;
	}
	
}
