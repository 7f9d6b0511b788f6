/*
 * Edits three options: resolution, bit rate and picture quality. It stores them in the private
 * "jwztcontrol" shared preferences. onCreate reads the stored strings into the text views, and
 * JudgeRadio then checks the matching radio buttons. The listeners copy the label of the chosen
 * button into its text view, so the text views hold the working state. When send is tapped,
 * saveData writes that text back together with a file timestamp.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetupActivity extends Activity {

	/**
	 * ShowMyComment opens the same preferences name to read user_name.
	 */
	public static final String PREFERENCES_NAME = "jwztcontrol";
	private ImageButton back;
	private ImageView send;

	private TextView ratioTextView;				//分辨率id
	private RadioButton radioButton0;			//标清id
	private RadioButton radioButton1;			//高清id
	private String videoSize;					//分辨率

	private TextView rateTextView;				//码率id
	private RadioButton radioButton_rate_0;
	private RadioButton radioButton_rate_1;
	private RadioButton radioButton_rate_2;
	private RadioGroup radioGroup_rate;
	private String videoCode;					//码率

	private TextView picTextView;				//图片质量id
	private RadioGroup radioGroup_pic;
	private RadioButton radioButton_pic_0;
	private RadioButton radioButton_pic_1;
	private RadioButton radioButton_pic_2;
	private String savepic;						//图片质量

	private RadioGroup radioGroup_ratio;

	public static int delNum = 0;
	public static final int FIRST_PIC = 0;
	public static final int SECOND_PIC = 1;
	public static final int MAX_WIDTH = 240;
	public static final int MAX_HEIGHT = 180;

	private SharedPreferences MyPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		findView();
		// findView must run first, because the text views filled below come from it.
		MyPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		videoSize = MyPreferences.getString("videoSize", "");
		videoCode = MyPreferences.getString("videoCode", "");
		savepic = MyPreferences.getString("savepic", "");
		// An empty stored resolution shows the 高清 label. An empty bit rate or picture quality is
		// shown as empty text at first, but JudgeRadio then checks radio_rate_2 and radio_pic_1.
		// Their groups fire rateListener and picListener, which overwrite the text with those
		// buttons' labels.
		if (videoSize.equals("")) {
			ratioTextView.setText("高清");
		} else {
			ratioTextView.setText(videoSize);
		}
		rateTextView.setText(videoCode);
		picTextView.setText(savepic);

		JudgeRadio();
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(backListener);
		send = (ImageView) findViewById(R.id.send);
		send.setOnClickListener(sendListener);

		ratioTextView = (TextView) findViewById(R.id.ratioText);
		radioButton0 = (RadioButton) findViewById(R.id.radio0);
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton0.setOnClickListener(ratioClikListener);
		radioButton1.setOnClickListener(ratioClikListener);

		rateTextView = (TextView) findViewById(R.id.rateText);
		radioGroup_rate = (RadioGroup) findViewById(R.id.radioGroup2);
		radioGroup_rate.setOnCheckedChangeListener(rateListener);
		radioButton_rate_0 = (RadioButton) findViewById(R.id.radio_rate_0);
		radioButton_rate_1 = (RadioButton) findViewById(R.id.radio_rate_1);
		radioButton_rate_2 = (RadioButton) findViewById(R.id.radio_rate_2);

		picTextView = (TextView) findViewById(R.id.pictureText);
		radioGroup_pic = (RadioGroup) findViewById(R.id.radioGroup3);
		radioGroup_pic.setOnCheckedChangeListener(picListener);
		radioButton_pic_0 = (RadioButton) findViewById(R.id.radio_pic_0);
		radioButton_pic_1 = (RadioButton) findViewById(R.id.radio_pic_1);
		radioButton_pic_2 = (RadioButton) findViewById(R.id.radio_pic_2);
	}

	/**
	 * The two resolution buttons are handled by click rather than by a group listener. Each case
	 * unchecks the other button by hand, so only one stays checked.
	 */
	private View.OnClickListener ratioClikListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio0:
				radioButton0.setChecked(true);
				ratioTextView.setText(radioButton0.getText());
				radioButton1.setChecked(false);
				break;
			case R.id.radio1:
				radioButton1.setChecked(true);
				ratioTextView.setText(radioButton1.getText());
				radioButton0.setChecked(false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * At most one of the three ids matches. A cleared group reports -1, which matches none and
	 * leaves the text unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener rateListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.radio_rate_0) {
				rateTextView.setText(radioButton_rate_0.getText());
			}
			if (checkedId == R.id.radio_rate_1) {
				rateTextView.setText(radioButton_rate_1.getText());
			}
			if (checkedId == R.id.radio_rate_2) {
				rateTextView.setText(radioButton_rate_2.getText());
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener picListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.radio_pic_0) {
				picTextView.setText(radioButton_pic_0.getText());
			}
			if (checkedId == R.id.radio_pic_1) {
				picTextView.setText(radioButton_pic_1.getText());
			}
			if (checkedId == R.id.radio_pic_2) {
				picTextView.setText(radioButton_pic_2.getText());
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Success or failure of the preferences commit picks the toast text. The activity
			// stays open in both cases.
			boolean result = saveData();
			if (result == true) {
				DisplayToast("保存成功");
			} else {
				DisplayToast("保存失败");
			}
		}
	};

	/**
	 * Returns an empty string when the file under external storage is absent. Otherwise it returns
	 * the file's last-modified time, formatted as year-month-day hour:minute:second in the default
	 * time zone.
	 */
	public String getModifiedTime() {
		File file = new File(Environment.getExternalStorageDirectory(), "jwzt/program/programList.xml");
		String forMatTime = "";
		if (file.exists()) {
			Calendar cal = Calendar.getInstance();
			long time = file.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			cal.setTimeInMillis(time);
			forMatTime += formatter.format(cal.getTime());
		}
		return forMatTime;
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		// Places the toast at the top of the screen, 220 pixels down.
		toast.setGravity(Gravity.TOP, 0, 220);
		toast.show();
	}

	/**
	 * Opens the preferences again instead of using the field. The "" + prefix turns each
	 * CharSequence into a String. commit writes synchronously and returns whether the write
	 * succeeded, and that result becomes this method's return value.
	 */
	public boolean saveData() {
		SharedPreferences MyPreferences = this.getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putString("mobileServerIpAddress", "video.example:8787");
		editor.putString("videoSize", "" + ratioTextView.getText());
		editor.putString("videoCode", "" + rateTextView.getText());
		editor.putString("savepic", "" + picTextView.getText());
		editor.putString("time", getModifiedTime() );
		boolean result = editor.commit();
		return result;
	}

	/**
	 * A resolution that matches neither label leaves both buttons as the layout set them. Any
	 * unknown bit rate selects the third button. Any unknown picture quality selects the middle
	 * button, so "低清" maps to the first and "高清" to the third.
	 */
	private void JudgeRadio() {
		if ("标清".equals(videoSize)) {
			radioButton0.setChecked(true);
			radioButton1.setChecked(false);
		} else if ("高清".equals(videoSize)) {
			radioButton0.setChecked(false);
			radioButton1.setChecked(true);
		}

		if ("300 K".equals(videoCode)) {
			radioButton_rate_0.setChecked(true);
		} else if ("500 K".equals(videoCode)) {
			radioButton_rate_1.setChecked(true);
		} else {
			radioButton_rate_2.setChecked(true);
		}
		
		if("低清".equals(savepic)){
			radioButton_pic_0.setChecked(true);
		}else if("高清".equals(savepic)){
			radioButton_pic_2.setChecked(true);
		}else{
			radioButton_pic_1.setChecked(true);
		}
	}
}
