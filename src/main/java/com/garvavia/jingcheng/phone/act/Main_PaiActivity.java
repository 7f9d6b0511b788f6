/*
 * Home screen that loads AppConstants.PaiPai in a WebView and exposes itself to page script as
 * demo. onCreate builds the spinner, findViews wires two header icons and setValues configures the
 * WebView, its clients and the first load. After each page finishes, the icons switch depending on
 * whether history exists. Script-facing methods then carry data back: setPingLun stores the
 * comment URL that the comment icon opens later, download asks before starting UIDownloadService,
 * and the play methods open RtspActivity. Back at the first page asks whether to exit and stops
 * NetWorkMonitorService.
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

import com.garvavia.jingcheng.phone.service.NetWorkMonitorService;
import com.garvavia.jingcheng.phone.service.UIDownloadService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Main_PaiActivity extends Activity {
	/**
	 * Start page; it is also the reference passed to AppConstants.staysInWebView for each clicked
	 * link.
	 */
	final String loadUrl = AppConstants.PaiPai;
	
	private WebView myWebView;
	private ProgressDialog loadingBar;//webview的加载对话框
	private ImageView imageview_shouca,imageView_pinglun;
	
	/**
	 * Null until setPingLun is called; the comment icon checks it before opening.
	 */
	private String commentUrl;
	private String urlstr;//下载url
	private String titles;//标题
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_pai);
		loadingBar = new ProgressDialog(this);//进度条重新初始化
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
		loadingBar.setMessage("正在加载…");
		loadingBar.setIndeterminate(false);
		
		
		findViews();
		setValues();
		
	}
	
	private void findViews() {
		myWebView = (WebView) findViewById(R.id.mywebview);
		
		imageview_shouca = (ImageView) findViewById(R.id.shoucamg_sercah);
		imageview_shouca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ints = new Intent(Main_PaiActivity.this,RingUpActivity.class);
				startActivity(ints);
				
			}
		});
		imageView_pinglun = (ImageView) findViewById(R.id.shouye_pinglunsing);
		imageView_pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored comment URL, a toast appears instead of opening
				// Main_PingLunctivity.
				if (commentUrl != null) {
					Intent ist = new Intent(Main_PaiActivity.this,Main_PingLunctivity.class);
					ist.putExtra("url", commentUrl);
					startActivity(ist);
				} else {
					Toast.makeText(Main_PaiActivity.this, "暂无评论", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	private void setValues() {
		
		myWebView.getSettings().setDomStorageEnabled(true); //支持DOM Storage
		myWebView.getSettings().setAppCacheEnabled(true);//设置缓存
		myWebView.getSettings().setDatabaseEnabled(true); //开启 database storage API
		myWebView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
		myWebView.requestFocus();
		myWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// loadingBar is never cleared in this class, so it can be dismissed here without a
				// null check and is shown again on every page start.
				if (loadingBar.isShowing()) {
					loadingBar.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingBar.show();//开始加载对话框
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//取消对话框显示
				if (loadingBar != null) {
					if (loadingBar.isShowing()) {
						loadingBar.dismiss();
					}
				}
				// On the first page (no history) the comment icon is hidden and imageview_shouca
				// is shown; on any deeper page the two swap, with imageview_shouca removed from
				// the layout.
				if (!myWebView.canGoBack()) {//不可以后退
					imageView_pinglun.setVisibility(View.INVISIBLE);
					imageview_shouca.setVisibility(View.VISIBLE);
				} else {
					imageView_pinglun.setVisibility(View.VISIBLE);
					imageview_shouca.setVisibility(View.GONE);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL with "///" gets a toast; others load here only when staysInWebView returns
				// true, and returning true below stops WebView navigating itself.
				if(url.contains("///"))
				{
					Toast.makeText(Main_PaiActivity.this, "您的网址出现问题哦！", Toast.LENGTH_LONG).show();
				}else if (AppConstants.staysInWebView(Main_PaiActivity.this, url, loadUrl)) {
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				
				  // Any certificate error cancels that load.
				  handler.cancel() ;
			}
			
		});
		
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Non-cancellable dialog, so only ok reaches result.confirm() and lets the page
				// script continue.
				AlertDialog.Builder b = new AlertDialog.Builder(Main_PaiActivity.this)
						.setTitle("").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();

							}
						});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}
		});
		

		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Registers this activity with page script under the name demo, after enabling JavaScript.
		myWebView.addJavascriptInterface(this, "demo");
		if(loadUrl.contains("///"))
		{
			Toast.makeText(Main_PaiActivity.this, "您的网址有误哦！", Toast.LENGTH_LONG).show();
		}else{
			myWebView.loadUrl(loadUrl);
		}
	}
	
	public void playMove(String path2) {
		// getCpuInfo yields two strings, so cpuinfo[0] always exists for the print.
		String[] cpuinfo = getCpuInfo();// 获取cpu的信息
		String ARMV7 = "ARMv7";
		String ARMV6 = "ARMv6";
		System.out.println("cpuinfo :" + cpuinfo[0]);
		boolean state1 = isHave(cpuinfo, ARMV7);// 检查是否存在ARMv7，放回true,false
		boolean state2 = isHave(cpuinfo, ARMV6);// 检查是否存在ARMv6，放回true,false
		Intent intent = new Intent();
		// Both branches start RtspActivity with the path in playUrl, so the CPU check does not
		// change which screen opens.
		if (state1 || state2) {
			intent.putExtra("playUrl", path2);
			intent.setClass(Main_PaiActivity.this, RtspActivity.class);
			startActivity(intent);
		} else {
			intent.putExtra("playUrl", path2);
			intent.setClass(Main_PaiActivity.this, RtspActivity.class);
			startActivity(intent);
		}
	}
	
	public void playMp4(String path) {
		Intent intent = new Intent();
		intent.putExtra("playUrl", path);
		intent.setClass(Main_PaiActivity.this, RtspActivity.class);
		startActivity(intent);

	}
	
	/**
	 * 按钮对话框，提示是否下载
	 */
	public void download(String path, String title) {
		// Kept in fields because the dialog's button handler reads them later; a second call
		// before confirming overwrites them.
		urlstr = path;
		titles = title;
		new AlertDialog.Builder(Main_PaiActivity.this)
				.setIcon(R.drawable.logo).setTitle("提示").setMessage("是否进行下载?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 启动下载的服务
						Intent intentSer = new Intent(getApplicationContext(),
								UIDownloadService.class);
						intentSer.putExtra("flag", "startDown");
						intentSer.putExtra("path", urlstr);
						intentSer.putExtra("title", titles);
						startService(intentSer);

					}
				}).setNegativeButton("取消", null).show();
	}
	
public static boolean isHave(String[] cpuInfo, String strDate) {

		boolean ret = false;
		// Substring search; returns true at the first element that contains strDate, and false for
		// an empty array.
		for (int i = 0; i < cpuInfo.length; i++) {
			if (cpuInfo[i].indexOf(strDate) != -1) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private String[] getCpuInfo() {
		String str = "";
		// Starts as two empty strings, which is also what comes back if reading the file throws
		// IOException.
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率

		String[] fields;

		try {

			FileReader fileReader = new FileReader("/proc/cpuinfo");

			BufferedReader reader = new BufferedReader(fileReader, 8192);

			try {
				str = reader.readLine();

				fields = str.split("\\s+");

				// Skips the label and the colon; e.g. "Processor : ARMv7 rev 2" splits into five
				// fields and gives "ARMv7 rev 2 " with a trailing space.
				for (int i = 2; i < fields.length; i++) {

					cpuInfo[0] += fields[i] + " ";

				}
				str = reader.readLine();

				// A missing second line becomes an empty array, leaving cpuInfo[1] empty;
				// otherwise its third field is appended.
				fields = str == null ? new String[0] : str.split("\\s+");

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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (myWebView.canGoBack()) {
				myWebView.goBack();
				return true;
			} else {
				// At the first page, the exit prompt's confirm button stops NetWorkMonitorService
				// and then finishes this activity.
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.logo)
				.setTitle("提示")
				.setMessage("是否退出晋城手机台?")
				.setNeutralButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent();
						intent.setClass(Main_PaiActivity.this, NetWorkMonitorService.class);  
						stopService(intent);
						finish();
						
					}
				}).setNegativeButton("取消", null).create().show();
			}
		
			
		}
		// True is returned only when the WebView stepped back; every other case returns false.
		return false;

	}

	
	/**
	 * 查看更多评论
	 * 
	 * @param commentUrl2
	 *            传递的url
	 */
	public void Jwzt_Comment(String commentUrl2) {
		Intent i = new Intent(this, ShowMyComment.class);
		i.putExtra("COMMENT_URL", commentUrl2);
		startActivity(i);
	}

	/**
	 * 分享文章
	 * 
	 * @param dataUrl
	 *            分享的数据
	 */
	public void shareContent(String dataUrl) {
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("data", dataUrl);
		startActivity(i);
	}

	//从JS获取评论地址
	public void setPingLun(String url) {
		// Stores the comment page URL for the comment icon; each call replaces the previous value.
		commentUrl = url;
	}
	
}
