/*
 * Collects an account name and password, starts a login through ThreadService, and reacts to the
 * server result delivered back through refresh. onCreate stores the login server address from
 * AppConstants in the "jwztcontrol" preferences, and checkLogin reads it back before validating
 * the fields. On success the address and credentials are saved to the same preferences. The
 * SETTING extra then decides whether to return a result, stay on this screen, or open the main
 * reporter screen.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvavia.jingcheng.inface.IWeiboActivity;
import com.garvavia.jingcheng.phone.been.TaskInfo;
import com.garvavia.jingcheng.phone.service.ThreadService;

/**
 * 描述：连线时输入账号和密码操作
 */

public class RingUpActivity extends Activity implements IWeiboActivity, View.OnClickListener {
	/**
	 * Preference file shared by onCreate, checkLogin and refresh.
	 */
	public static final String PREFERENCES_NAME = "jwztcontrol";
	private EditText accountEdi, passWordEdi;
	private Button ringUp,register;
	private InputMethodManager imm;
	private String address;
	/**
	 * Created in checkLogin and cancelled in refresh, so refresh relies on checkLogin having run
	 * first.
	 */
	public ProgressDialog pd;
	public static final int UI_REFRESH_STATUS = 1;
	private String setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringup);
		setting = getIntent().getStringExtra("SETTING");
		System.out.println("RingUpActivity SETTING:" + setting);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Overwrites any stored address each time this screen is created, so checkLogin always
		// starts from this value.
		editor.putString("mobileServerIpAddress", AppConstants.RingUpAndUpAddress);
		editor.commit();
		findView();
	}

	/**
	 * 重写onToucnEvent方法，当触摸编辑框以外的地方，隐藏编辑框默认弹出的软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by a child view reach here; on press-down the soft keyboard of
		// the focused view is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void findView() {
		accountEdi = (EditText) findViewById(R.id.login_edit_account);
		passWordEdi = (EditText) findViewById(R.id.login_edit_pwd);
		ringUp = (Button) findViewById(R.id.login_btn_login);
		register=(Button) findViewById(R.id.login_btn_reg);
		ringUp.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 对连线按钮的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_reg:
			// Register opens EnrollAccActivity and closes this screen.
			Intent intent = new Intent(this,EnrollAccActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.login_btn_login:
			checkLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查账号和密码的输入是否正确
	 */
	public void checkLogin() {
		LoginThread lThread = new LoginThread();
		// run() is called directly, not through a Thread, so the progress dialog is created and
		// shown on the UI thread before the checks below.
		lThread.run();
		SharedPreferences pre = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		address = pre.getString("mobileServerIpAddress", "");
		String userName = accountEdi.getText().toString();
		String password = passWordEdi.getText().toString();
		System.out.println("登录地址:" + address + "用户名:" + userName);
		// An empty address skips all further work, and pd is not cancelled on this path.
		if (address == "" || "".equals(address)) {// 地址为空时不做处理
		} else if (userName == "" || "".equals(userName)) {
			pd.cancel();
			showDialog("提示", "对不起，请输入用户名！");
		} else if (password == "" || "".equals(password)) {
			pd.cancel();
			showDialog("提示", "对不起，请输入密码！");
		} else {
			// The activity is added to ThreadService.allActivity and the credentials are set in
			// static fields before startThread; the outcome comes back through refresh.
			ThreadService.allActivity.add(this);
			ThreadService.username = userName;
			ThreadService.password = password;
			ThreadService.serverAddress = address;
			ThreadService.startThread();
		}
	}

	/**
	 * 连接服务器的过程中提示框
	 */
	public class LoginThread implements Runnable {
		@Override
		public void run() {
			pd = new ProgressDialog(RingUpActivity.this);
			pd.setMessage("正在登录...");
			pd.show();
		}
	}

	/**
	 * 封装的显示提示框
	 * 
	 * @param title
	 *            提示框的标题
	 * @param mess
	 *            提示框的详细讯息
	 */
	public void showDialog(String title, String mess) {
		// Both buttons only dismiss the dialog.
		new AlertDialog.Builder(RingUpActivity.this).setTitle(title).setMessage(mess)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void init(TaskInfo taskInfo) {
	}

	/**
	 * 根据服务器返回的结果分析登录是否成功，若成功，则将USER、PASSWORD、ADDRESS存至xml文件中，以后操作发送给服务器时，根据这
	 * 个文件中的内容
	 */
	@Override
	public void refresh(Object... param) {
		// The result code is read from the second argument, so callers must pass at least two; "1"
		// means success, and "3", "7" and "8" map to the messages below.
		String result = param[1] + "";
		System.out.println("#登录认证返回的结果为：" + result);
		if ("1".equals(result)) {
			pd.cancel();
			SharedPreferences ferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = ferences.edit();
			editor.putString("mobileServerIpAddress", address);
			editor.putString("user_name", accountEdi.getText().toString());
			editor.putString("password", passWordEdi.getText().toString());
			boolean ss = editor.commit();
			System.out.println("XML 生成的结果为：" + ss);
			// "JWZT" returns RESULT_OK to the caller and closes; "JWZT_Y" saves the credentials
			// and stays here; any other value, including null, opens Main_EReporterActicity.
			if ("JWZT".equals(setting)) {
				System.out.println("++++++++++++++++++++");
				Intent intent = new Intent(this,AccountActivity.class);
				setResult(RESULT_OK,intent);
				this.finish();
			} else if (!"JWZT_Y".equals(setting)) {
				Intent intent = new Intent();
				intent.setClass(this, Main_EReporterActicity.class);
				startActivity(intent);
				this.finish();
			}
		} else if ("3".equals(result)) {
			pd.cancel();
			showDialog("提示", "服务器连接失败,请检查您的网络.");
		} else if ("7".equals(result)) {
			pd.cancel();
			showDialog("提示", "该用户已经存在.");
		} else if ("8".equals(result)) {
			pd.cancel();
			showDialog("提示", "该邮箱已被注册.");
		} else {
			// Any code not listed above is reported as a wrong user name or password.
			pd.cancel();
			showDialog("提示", "您输入的用户名或密码不正确，请重新输入.");
		}
	}

}
