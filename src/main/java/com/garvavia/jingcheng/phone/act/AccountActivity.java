/*
 * Shows who is logged in and offers login and download management. The name comes from the
 * user_name key of the preferences file named by RingUpActivity.PREFERENCES_NAME. The login button
 * opens RingUpActivity for a result. When that screen answers RESULT_OK, the label is read again
 * so it shows the new login.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 帐号设置：显示当前登录的用户，可以登录和打开下载管理
 */
public class AccountActivity extends Activity {
	/**
	 * Request code that onActivityResult matches to recognise the login screen's answer.
	 */
	private static final int REQUEST_LOGIN = 1;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		nameText = (TextView) findViewById(R.id.account_name);
		showUserName();
		findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountActivity.this, RingUpActivity.class);
				// The test shows that a login opened this way finishes the login screen and hands
				// a result back, rather than going on to another screen.
				intent.putExtra("SETTING", "JWZT");
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		});
		findViewById(R.id.account_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountActivity.this, Main_EOneActivity.class));
			}
		});
	}

	/**
	 * 显示 jwztcontrol 中保存的用户名
	 */
	private void showUserName() {
		String name = getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE).getString("user_name", "");
		// An empty stored name, which is also the default when nothing was saved, shows the
		// not-logged-in text.
		nameText.setText("".equals(name) ? "未登录" : "当前用户：" + name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login or any other request code leaves the label as it was.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			showUserName();
		}
	}
}
