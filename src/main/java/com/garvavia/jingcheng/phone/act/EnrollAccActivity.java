/*
 * A registration form that checks account, password, confirmation and email, then passes them to
 * EnrollAccService through its static fields and starts its thread. A progress dialog is shown
 * first, because every validation failure cancels it. The service's answer arrives through
 * refresh, whose second argument is a result code. On success, the server address and credentials
 * are saved to the "jwztcontrol" preferences and a program request is sent to that address.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvavia.jingcheng.inface.IWeiboActivity;
import com.garvavia.jingcheng.phone.been.TaskInfo;
import com.garvavia.jingcheng.phone.service.EnrollAccService;
import com.garvavia.jingcheng.phone.util.SendRequestManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册用户
 */
public class EnrollAccActivity extends Activity implements IWeiboActivity,
		View.OnClickListener {

	/**
	 * The same preferences file that the recording screen reads its video settings from.
	 */
	public static final String PREFERENCES_NAME = "jwztcontrol";
	public static final int UI_ENROLLACC_STATUS = 0x001;

	private EditText passWordEdi;
	private EditText passWordEdiT;
	private EditText emailBox;
	private EditText accountId;

	private ImageView submitBut;
	/**
	 * Collects the validation result; proving resets it to true on each call.
	 */
	private boolean state = true;

	private InputMethodManager imm;

	/**
	 * Read from preferences at submit time and written back only after a successful registration.
	 */
	private String address;

	/**
	 * Created by LoginThread before validation runs, because proving and refresh cancel it.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.enrollacc);
		this.findView();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A touch outside the fields hides the soft keyboard if a focused view holds a window
		// token.
		case MotionEvent.ACTION_DOWN:
			System.out.println("down");
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void findView() {
		accountId = (EditText) this.findViewById(R.id.bankAcc);
		passWordEdi = (EditText) this.findViewById(R.id.passW);
		passWordEdiT = (EditText) this.findViewById(R.id.passWr);
		emailBox = (EditText) this.findViewById(R.id.mailBox);
		submitBut = (ImageView) this.findViewById(R.id.submit);
		submitBut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			this.checkingPro();
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * @Title: checkingPro
	 * @Description: 校验注册必要数据的合法性
	 */
	private void checkingPro() {
		LoginThread lThread = new LoginThread();
		// run is called directly, so the dialog is built right away on the calling thread, before
		// proving needs pd.
		lThread.run();
		String accNumber = accountId.getText().toString();
		String passWord = passWordEdi.getText().toString();
		String passWordStr = passWordEdiT.getText().toString();
		String email = emailBox.getText().toString();
		// 读取服务器地址
		SharedPreferences ferences = this.getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		this.address = ferences.getString("mobileServerIpAddress", "");
		boolean sta = this.proving(accNumber, passWord, passWordStr,
				email);
		if (sta) {
			// The service's static fields must all be set before startThread, which reads them.
			EnrollAccService.allActivity.add(this);
			EnrollAccService.username = accNumber;
			EnrollAccService.password = passWord;
			EnrollAccService.emailStr = email;
			EnrollAccService.serverAddress = address;


			EnrollAccService.startThread();

		}

	}

	/**
	 * 
	 * @Title: proving
	 * @Description: 注册数据的合法性校验
	 * @param accNumber
	 * @param passWord
	 * @param passWordStr
	 * @param email
	 * @return
	 */
	public boolean proving(String accNumber, String passWord,
			String passWordStr, String email) {
		// Every check runs even after one fails, so several errors can open several dialogs on top
		// of each other.
		state = true;
		// 判断用户名
		if (accNumber != "" && !"".equals(accNumber)) {
			// The limits are inclusive: "ab" is rejected and "abc" passes.
			if (accNumber.length() < 3 || accNumber.length() > 15) {
				pd.cancel();
				this.showDialog("提示", "账号只能由3到15个字符组成");
				state = false;
			}
		} else {
			pd.cancel();
			this.showDialog("提示", "账号不能为空!");
			state = false;
		}
		// 密码确认
		if (!passWord.equals(passWordStr) || passWord == ""
				|| "".equals(passWord) || passWordStr == ""
				|| "".equals(passWordStr)) {
			pd.cancel();
			this.showDialog("提示", "两次输入密码不同!");
			state = false;
		}
		// 邮箱
		if (email != "" && !"".equals(email)) {
			if (!this.isEmail(email)) {
				pd.cancel();
				this.showDialog("提示", "邮箱格式不正确!");
				state = false;
			}
		} else {
			pd.cancel();
			this.showDialog("提示", "邮箱不能为空!");
			state = false;
		}
		return state;
	}

	/**
	 * 
	 * @Title: isEmail
	 * @Description: 验证邮箱的合法性
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 
	 * @Title: showDialog
	 * @Description: 提示框
	 * @param title
	 * @param mess
	 */
	public void showDialog(String title, String mess) {
		// Both buttons only close the dialog.
		new AlertDialog.Builder(EnrollAccActivity.this)
				.setTitle(title)
				.setMessage(mess)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						}).create().show();
	}

	/**
	 * 
	 * @ClassName: LoginThread
	 * @Description: 显示注册进度框
	 * 
	 */
	public class LoginThread implements Runnable {
		public void run() {
			pd = new ProgressDialog(EnrollAccActivity.this);
			pd.setMessage("正在注册...");
			pd.show();

		}
	}

	@Override
	public void init(TaskInfo info) {

	}

	@Override
	public void refresh(Object... args) {
		// Reads the code from the second argument; fewer than two arguments throws, and a null
		// becomes "null", which falls into the generic failure branch.
		String result = "" + args[1];
		System.out.println("#登录认证返回的结果为：" + result);
		// The codes are handled as 1 success, 3 connection failure, 10 user already exists and 11
		// email already used; any other value is a general failure.
		if ("1".equals(result)) {
			SharedPreferences ferences = EnrollAccActivity.this
					.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = ferences.edit();
			editor.putString("mobileServerIpAddress", address);
			editor.putString("user_name", accountId.getText().toString());
			editor.putString("password", passWordEdi.getText().toString());
			// commit writes the preferences synchronously and returns whether the write succeeded.
			boolean ss = editor.commit();
			System.out.println("XML 生成的结果为：" + ss);
			// The request uses the address just saved, read back from preferences.
			SendRequestManager.sendProgramRequest(ferences.getString(
					"mobileServerIpAddress", ""));
			pd.cancel();
			finish();
		} else if ("3".equals(result)) {
			pd.cancel();
			this.showDialog("提示", "服务器连接失败,请检查您的网络.");
		} else if("10".equals(result)){
			pd.cancel();
			this.showDialog("提示", "用户已经存在。换个用户名吧！");
		} else if("11".equals(result)){
			pd.cancel();
			this.showDialog("提示", "邮箱已经使用啦。换个邮箱吧！");
		} else {
			System.out.println("redult"+result);
			pd.cancel();
			this.showDialog("提示", "注册失败");
		}
	}

}
