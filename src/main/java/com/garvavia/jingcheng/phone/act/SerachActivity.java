/*
 * Searches by keyword in an embedded WebView. The keyword is URL-encoded as UTF-8 and appended
 * directly to AppConstants.SouSuo, so that constant supplies everything before the value.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索：按关键字打开台里的搜索页
 */
public class SerachActivity extends Activity {

	private EditText et_search;// 关键字
	private Button btn_search;// 搜索按钮
	private WebView searchWebView;// 搜索结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		searchWebView = (WebView) findViewById(R.id.search_webview);
		btn_search.setOnClickListener(searchListener);
	}

	private View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			String keyword = et_search.getText().toString();
			// The keyword is not trimmed, so a keyword of only spaces passes this check and is
			// searched.
			if ("".equals(keyword)) {
				Toast.makeText(SerachActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// URLEncoder turns spaces into '+' and other unsafe characters into %XX bytes of
				// UTF-8; for example, "a b&c" becomes "a+b%26c".
				searchWebView.loadUrl(AppConstants.SouSuo + URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	};
}
