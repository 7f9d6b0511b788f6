/*
 * Edits one report and sends it on to recording or upload. The RSSBean travels between this screen
 * and CameraTranscribeTest as the serializable "bean" extra, so typed text survives the trip to
 * recording and back. Each button starts the next screen and then finishes this one. Submitting
 * stamps author and time, writes the bean twice as XML under external storage with a fresh id, and
 * hands it to Main_FileManagerActivity.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.been.RSSBean;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 爆料编辑：标题、内容、多媒体文件列表，录像和提交
 */
public class Main_EReporterActicity extends Activity {

	private EditText titleEdit;
	private EditText contentEdit;
	/** 当前稿件，录像界面返回时带回新录的视频 */
	private RSSBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporter);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A bundle without a "bean" entry leaves the field null, which the next check covers.
			bean = (RSSBean) bundle.get("bean");
		}
		// A fresh bean starts with an empty file list and null text fields.
		if (bean == null) {
			bean = new RSSBean();
		}

		titleEdit = (EditText) findViewById(R.id.reporter_title);
		contentEdit = (EditText) findViewById(R.id.reporter_content);
		titleEdit.setText(bean.getTitle());
		contentEdit.setText(bean.getContent());
		ListView listView = (ListView) findViewById(R.id.reporter_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bean.getList()));

		findViewById(R.id.manager).setOnClickListener(managerListener);
		findViewById(R.id.reporter_record).setOnClickListener(recordListener);
		findViewById(R.id.reporter_submit).setOnClickListener(submitListener);
	}

	/** 打开上传管理界面 */
	private View.OnClickListener managerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(Main_EReporterActicity.this, Main_FileManagerActivity.class));
			// Unlike the record button, this leaves without copying the typed title and content
			// into the bean.
			finish();
		}
	};

	/** 录像：带着当前稿件进入录像界面，录完后录像界面重新打开本界面 */
	private View.OnClickListener recordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The typed text is copied into the bean before it is serialized, so the recording
			// screen can hand it back when it reopens this screen.
			bean.setTitle(titleEdit.getText().toString());
			bean.setContent(contentEdit.getText().toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", bean);
			Intent intent = new Intent(Main_EReporterActicity.this, CameraTranscribeTest.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	/** 提交：写稿件 xml 及其 -copy.xml，交给上传管理界面 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String title = titleEdit.getText().toString().trim();
			// The title is trimmed, so whitespace alone counts as empty; content may be empty.
			if ("".equals(title)) {
				new AlertDialog.Builder(Main_EReporterActicity.this).setTitle("提示")
						.setMessage("请输入标题").setPositiveButton("确定", null).show();
				return;
			}
			// One id names both files: an id "abc" gives abc.xml and abc-copy.xml in the same
			// directory.
			String id = CameraTranscribeTest.getUUID();
			File dir = new File(Environment.getExternalStorageDirectory(), "JWZT/uploading");
			// The result of mkdirs is ignored. If the directory is missing, the FileOutputStream
			// in writeXml throws and the user sees the failure toast.
			dir.mkdirs();
			File xmlFile = new File(dir, id + ".xml");
			bean.setTitle(title);
			bean.setContent(contentEdit.getText().toString());
			// The author is the stored login name, or empty when no one has logged in.
			bean.setAuthor(getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE)
					.getString("user_name", ""));
			// The time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
			bean.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			// The bean records the main file, not the -copy.xml one.
			bean.setDataXmlPath(xmlFile.getPath());
			try {
				// If the first write succeeds and the second throws, the first file stays on disk
				// even though the toast reports failure.
				writeXml(xmlFile);
				writeXml(new File(dir, id + "-copy.xml"));
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(Main_EReporterActicity.this, "稿件保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after both files were written.
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", bean);
			Intent intent = new Intent(Main_EReporterActicity.this, Main_FileManagerActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	/** 稿件 xml：news 元素下 title、author、content、datetime 和每个多媒体文件的 file，由 CommonActivity.getCaoGaoMsg 读取 */
	private void writeXml(File file) throws IOException {
		// Elements are written in a fixed order. The reader matches them by name, so that order is
		// not needed to read them back.
		FileOutputStream out = new FileOutputStream(file);
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");
		// The declaration states UTF-8 with standalone="yes", matching the encoding given to
		// setOutput.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "news");
		serializer.startTag(null, "title").text(bean.getTitle()).endTag(null, "title");
		serializer.startTag(null, "author").text(bean.getAuthor()).endTag(null, "author");
		serializer.startTag(null, "content").text(bean.getContent()).endTag(null, "content");
		serializer.startTag(null, "datetime").text(bean.getDatetime()).endTag(null, "datetime");
		for (String path : bean.getList()) {
			serializer.startTag(null, "file").text(path).endTag(null, "file");
		}
		serializer.endTag(null, "news");
		serializer.endDocument();
		out.close();
	}
}
