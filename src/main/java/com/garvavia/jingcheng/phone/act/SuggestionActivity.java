/*
 * Collects one piece of user feedback (a category, free text, phone and mail) and posts it to a
 * fixed feedback URL through SuggestToServer. onCreate must run init, findView and initView in
 * that order, because initView wires listeners onto the views that findView looks up. A submit
 * with non-empty content shows the progress dialog and queues message 0 on mhandle. That message
 * reads the form and runs doPost on a new thread, which posts the reply back as message 1. Message
 * 1 dismisses the dialog, shows a toast for the outcome and clears the text fields.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.util.SuggestToServer;

import java.util.ArrayList;

/**
 * 提交建议
 */

public class SuggestionActivity extends Activity {

	private Spinner spinner; // 下拉菜单
	private ArrayAdapter<String> adapter; // 将数据转到下拉菜单中
	private ImageButton back;
	private ProgressDialog mypDialog;// 提交界面
	
	private LinearLayout ll_suggest; // 点击软键盘隐藏区域
	private SharedPreferences msp; // 本地保存
	private ImageButton one_sug;//故障投诉
    private ImageButton two_sug;//改善建议
    private ImageButton three_sug;//内容需求
    private ImageButton four_sug;//新手咨询
	private ImageButton five_sug;//其他
	private ImageView ib_suggest_submit;//提交建议
	private EditText et_tel;
	private EditText et_mail;
	private EditText et_suggest_content;
	private EditText et_suggest_title;//获得文本框中标题
	private EditText et_suggest_name;//获得文本框中姓名
	
	/**
	 * Index into type of the selected category; starts at 0 to agree with one_sug being
	 * preselected in initView.
	 */
	private int typeIndex = 0;
	private int position_line = 0;
	private ProgressDialog mpd;// 提交界面
	/**
	 * The order must match the typeIndex values the category buttons set (one_sug 0 … five_sug 4),
	 * since the submitted title is type[typeIndex].
	 */
	private static final String[] type = { "故障投诉", "改善建议", "内容需求", "新手咨询", "其他" };

	// 提交地址
	public static final String url = "http://feedback.example:8787/soms4/web/PHPUserinfo/feedback_interface.jsp"
			;
	private SuggestToServer mRequest = null;
	private ArrayList<String> array = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉手机title这条栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before this call, as Android requires; the views that
		// findView looks up exist only once this layout is inflated.
		setContentView(R.layout.suggest_show);
		// 对话框显示
		init();
		findView();
		initView();

	}

	/**
	 * Builds the submit dialog once; the submit button shows it and the what=1 branch of mhandle
	 * dismisses it.
	 */
	private void init() {
		//提交时进度条
		mypDialog = new ProgressDialog(this);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setTitle(R.string.app_name);
		mypDialog.setMessage("正在提交请稍后...");

		// Cancelable means the back key can close the dialog while the request keeps running,
		// which is why the reply branch checks isShowing before dismissing.
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);

	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.back);
		//点击非编辑区域隐藏键盘
		ll_suggest = (LinearLayout) findViewById(R.id.ll_suggest);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_mail = (EditText) findViewById(R.id.et_mail);
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
		one_sug = (ImageButton)findViewById(R.id.ib_one_sug);
        two_sug = (ImageButton)findViewById(R.id.ib_two_sug);
        three_sug = (ImageButton)findViewById(R.id.ib_three_sug);
        four_sug = (ImageButton)findViewById(R.id.ib_four_sug);
        five_sug = (ImageButton)findViewById(R.id.ib_five_sug);
	}

	/**
	 * Sets the initial selection and creates the SuggestToServer that mhandle uses. It also finds
	 * the submit view itself, since findView does not.
	 */
	private void initView() {
		back.setOnClickListener(backListener);
		// Preselected so the visible state agrees with the default typeIndex of 0.
		one_sug.setSelected(true);
		mRequest = new SuggestToServer();
		/*
		 * "故障投诉","改善建议","内容需求","新手咨询","其他"
		 */
		one_sug.setOnClickListener(new OnClickListener(){
			// Each category button clears the other four and sets typeIndex to its own index, so
			// exactly one category is selected at a time.
			public void onClick(View v) {
				one_sug.setSelected(true);
		        two_sug.setSelected(false);
		        three_sug.setSelected(false);
		        four_sug.setSelected(false);
		        five_sug.setSelected(false);
		        typeIndex = 0;	 
			}
			
		});
		two_sug.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				one_sug.setSelected(false);
		        two_sug.setSelected(true);
		        three_sug.setSelected(false);
		        four_sug.setSelected(false);
		        five_sug.setSelected(false);
		        typeIndex = 1;	 
			}
			
		});
		three_sug.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				one_sug.setSelected(false);
		        two_sug.setSelected(false);
		        three_sug.setSelected(true);
		        four_sug.setSelected(false);
		        five_sug.setSelected(false);
		        typeIndex = 2;	 
			}
			
		});
		four_sug.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				one_sug.setSelected(false);
		        two_sug.setSelected(false);
		        three_sug.setSelected(false);
		        four_sug.setSelected(true);
		        five_sug.setSelected(false);
		        typeIndex = 3;	 
			}
			
		});
		five_sug.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				one_sug.setSelected(false);
		        two_sug.setSelected(false);
		        three_sug.setSelected(false);
		        four_sug.setSelected(false);
		        five_sug.setSelected(true);	
		        typeIndex = 4;
			}
			
		});
		ib_suggest_submit = (ImageView) findViewById(R.id.ib_submit);
		// Only an exactly empty string is rejected; content made only of spaces still passes and
		// is submitted.
		ib_suggest_submit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String msg = et_suggest_content.getText().toString();
				if("".equals(msg)){
					new AlertDialog.Builder(SuggestionActivity.this)
					.setTitle("提示")
					.setMessage("建议内容不能为空")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				}else{
					//点击提交后的提示显示，提交后可能会延迟影响体验
					mypDialog.show();
					// The handler thread reads the form and starts the request rather than this
					// listener doing it directly.
					Message msg1 = new Message();
					msg1.what = 0;
					mhandle.sendMessage(msg1);	
				}
						}
					});
		
		//点击非编辑区域隐藏键盘
		
		ll_suggest.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				//点击非编辑区域隐藏键盘
				 if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {     
				 	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
				 	imm.hideSoftInputFromWindow(SuggestionActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
				 }
			}
		});
	}

	/**
	 * what=0 reads category, content, phone and mail at handling time, not when submit was
	 * pressed, and sends them on a background thread; its reply comes back as what=1.
	 */
	private Handler mhandle = new Handler() {
		// mhandle is created with the no-argument constructor during field initialisation on the
		// main thread, so both branches run there and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// typeIndex only takes values 0 to 4 from the category buttons, matching the five
				// entries of type.
				final String title = type[typeIndex];
				final String content = et_suggest_content.getText().toString();
				final String phonenumber = et_tel.getText().toString();
				final String email = et_mail.getText().toString();

				//发送网络请求
				new Thread() {
					public void run() {
						// doPost runs on this background thread; its String result travels back as
						// the message's obj.
						mhandle.obtainMessage(1, mRequest.doPost(url, title,content,phonenumber, email)).sendToTarget();
					}
				}.start();
				break;
			case 1:
				// A null result is reported as a connection error. A reply containing "success"
				// anywhere counts as accepted, and any other reply as a network error.
				String result = (String) msg.obj;
				if(mypDialog != null && mypDialog.isShowing()){
					mypDialog.dismiss();
				}
				if(result == null){
					Toast.makeText(getApplicationContext(),
							"网络连接异常", Toast.LENGTH_SHORT)
							.show();
				}else if(result.toString().indexOf("success") != -1){
					Toast.makeText(getApplicationContext(),
							"您的建议已经提交，感谢您的关注", Toast.LENGTH_SHORT)
							.show();
				}else{
					Toast.makeText(getApplicationContext(),
							"网络出错了", Toast.LENGTH_SHORT)
							.show();
				}
				
				// Cleared after every reply, success or not; the category selection is kept.
				et_suggest_content.setText("");
				et_tel.setText("");
				et_mail.setText("");
		}
	}
};

	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View arg0) {
			SuggestionActivity.this.finish();
		}
	};
	
	/**
	 * Back finishes the activity and still hands the key event to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		SuggestionActivity.this.finish(); 
    	} 
    	return super.onKeyDown(keyCode, event); 
    } 
}
