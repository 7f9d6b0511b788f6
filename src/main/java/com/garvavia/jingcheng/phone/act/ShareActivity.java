/*
 * Shows a small layout with two share-platform buttons and a cancel button. It builds the share
 * text from the "data" extra. A platform button opens a OnekeyShare dialog aimed at that platform,
 * and the activity then finishes.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garvavia.jingcheng.inface.ShareContentCustomize;

public class ShareActivity extends Activity implements View.OnClickListener{
	private String showContent;
	private String text;
	private Button btn_share_xinlang,btn_share_tencent,btn_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.populewindow);
		showContent = getIntent().getStringExtra("data");
		// A missing extra is concatenated as the text "null" inside the title marks.
		text = "视频分享：《"+showContent+"》示例频道，一起关注吧.关注地址:http://video.example/";
		findView();
	}
	
	private void findView() {
		btn_share_xinlang = (Button) findViewById(R.id.btn_share_xinlang);
		btn_share_tencent = (Button) findViewById(R.id.btn_share_tencent);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_share_xinlang.setOnClickListener(this);
		btn_share_tencent.setOnClickListener(this);
	}
	

	/**
	 * Each case calls finish after starting the share, so this activity closes while the share
	 * dialog takes over.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_xinlang:
			showShare(false, "SinaWeibo",text);
			finish();
			break;
		case R.id.btn_share_tencent:
			showShare(false, "TencentWeibo",text);
			finish();
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	/**
	 * The platform name is handed to OnekeyShare only when it is non-null. Notification icon and
	 * title come from the logo and the app name.
	 */
	private void showShare(boolean silent, String platform,String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.logo, getString(R.string.app_name));
		oks.setText(content);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.setShareContentCustomizeCallback(new ShareContentCustomize());
		oks.show(this);
	}
	
}
