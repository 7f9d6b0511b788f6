/*
 * Lets the user type a comment and submit it to the URL from the "COMMENT_URL" extra, under the
 * stored user name or an anonymous label. Submission runs SubmitComment.doGet on a background
 * thread through an AsyncTask. onPostExecute then posts message 1 for success or 2 for failure to
 * mHandler. For both messages, the handler dismisses the progress dialog, shows a toast and
 * finishes.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.been.ContentBean;
import com.garvavia.jingcheng.phone.util.SubmitComment;

public class ShowMyComment extends Activity {
	// 顶部返回键
	private ImageButton iv_back_to_content;
	// 输入评论框
	private EditText et_show_my_comment;
	// 提交按钮
	private Button ib_submit_comment;
	private String comment_my;
	private String comment_url;
	// 加载框
	private ProgressDialog pb;
	// 提交返回值
	private String code;
	// 提交类
	private SubmitComment scget;
	private int length;
	private String user_name;

	// 提示信息
	private TextView tv_show_user_id;

	// 配置文件
	private SharedPreferences msp;
	private ContentBean mContentBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_my_comment);
		pb = new ProgressDialog(this);
		pb.setMessage("正在提交，请稍候...");

		findView();
	}

	private void findView() {
		et_show_my_comment = (EditText) findViewById(R.id.et_show_my_comment);
		iv_back_to_content = (ImageButton) findViewById(R.id.top_back);
		iv_back_to_content.setOnClickListener(backClickListener);
		scget = new SubmitComment();
		msp = getSharedPreferences("jwztcontrol", Context.MODE_PRIVATE);
		comment_url = this.getIntent().getStringExtra("COMMENT_URL");
		// Throws if the extra is missing, because getStringExtra then returns null.
		length = comment_url.length();
		user_name = msp.getString("user_name", "");

		// An absent or empty stored name falls back to the 匿名发表 label.
		if (user_name.equals("")) {
			user_name = "匿名发表";
		}
		ib_submit_comment = (Button) findViewById(R.id.top_search);
		ib_submit_comment.setOnClickListener(submitClickListener);
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			comment_my = et_show_my_comment.getText().toString();
			// Only a completely empty text is rejected. A comment of spaces alone passes and is
			// submitted.
			if ("".equals(comment_my)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShowMyComment.this);
				builder.setTitle("提示")
						.setMessage("评论内容不能为空")
						.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Returning does nothing further, so the dialog simply
										// dismisses and the user can keep editing.
										return;
									}
								}).show();
			} else {
				pb.show();
				new AsyncTask<Void, Void, Void>() {

					protected Void doInBackground(Void... params) {
						String action = "submit";
						String username = user_name;
						// Newlines are stripped from the URL before the request, as RtspActivity
						// does for its stream URL.
						code = scget.doGet(action, username, comment_my,comment_url.replaceAll("\r", "").replaceAll("\n", ""));
						System.out.println("code"+code);
						return null;
					}

					protected void onPostExecute(Void result) {
						// Any response containing "success" anywhere counts as success. A null
						// response or any other text is sent as message 2.
						if (code!=null) {
							if (code.indexOf("success") != -1) {
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}else {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
						super.onPostExecute(result);
					}

				}.execute();
			}
		}
	};
	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and handleMessage can safely touch the dialog and views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pb.dismiss();
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 2:
				pb.dismiss();
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once, with no confirmation, and super still receives the
		// key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
