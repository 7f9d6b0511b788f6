/*
 * Manages offline downloads. It lists the FileState rows read from DBUtil and forwards play, state
 * and delete actions to RtspActivity or UIDownloadService. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, updates progress in the shared list field and refreshes
 * the adapter. onResume reloads the list and rebuilds the adapter, so changes stored in the
 * database appear when the screen returns. onDestroy hands the in-memory list, with progress and
 * removals, back to dbUtil before it stops listening.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvavia.jingcheng.phone.adapter.ManagerDownloadAdapter;
import com.garvavia.jingcheng.phone.been.FileState;
import com.garvavia.jingcheng.phone.service.UIDownloadService;
import com.garvavia.jingcheng.phone.util.DBUtil;

import java.io.File;
import java.util.List;

/*
 * 下载管理的 activity
 */
public class Main_EOneActivity extends Activity {
	private DBUtil dbUtil = null;// 数据库工具对象
	private ListView listView = null;// ListView
	public List<FileState> list = null;// 本地DB的数据集合
	public ManagerDownloadAdapter adapter;// listView的适配器
	//数据接转类
	private DownInfoReceiver downInfoReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_eone);
		//数据接转类型 
		downInfoReceiver = new DownInfoReceiver();
		// 实例化IntentFilter对象
		IntentFilter filter = new IntentFilter();
		// Progress broadcasts must use this action string, with "url" and "completeSize" extras,
		// to reach DownInfoReceiver.
		filter.addAction("com.garvavia.sznews.phone.act.DownInfoReceiver");
		// 注册广播接收
		registerReceiver(downInfoReceiver, filter);
		dbUtil = new DBUtil(this);

	}

	// 启动
	@Override
	protected void onResume() {
		super.onResume();
		// The list is read again on every resume, and initUi builds a new adapter over it,
		// replacing the previous one.
		list = dbUtil.getFileState();
		initUi();
	}

	private void initUi() {
		listView = (ListView) findViewById(R.id.downLV);
		adapter = new ManagerDownloadAdapter(this, list, dbUtil);
		listView.setAdapter(adapter);
		// 点击条目：已下载完成则播放，否则交给下载服务切换状态
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A row counts as finished only when completeSize equals fileSize and fileSize is
				// not 0. A row with size 0 goes to the service branch below.
				if (list.get(position).getCompleteSize() == list.get(position)
						.getFileSize()
						&& list.get(position).getFileSize() != 0) {

					File sdcardDir = Environment.getExternalStorageDirectory();
					String savePath = sdcardDir.getPath()
							+ "/SZNEWS/OffLine/";
					// The local file is the external storage root + "/SZNEWS/OffLine/" + title.
					// For example, the title "a.mp4" gives ".../SZNEWS/OffLine/a.mp4".
					String path = savePath + list.get(position).getTitle();
					Intent intent = new Intent(Main_EOneActivity.this, RtspActivity.class);
					intent.putExtra("playUrl",path);
					startActivity(intent);
					Main_EOneActivity.this.finish();
				} else {
					FileState fileState = list.get(position);
					Intent intent = new Intent(Main_EOneActivity.this,
							UIDownloadService.class);
					intent.putExtra("title", fileState.getTitle());
					intent.putExtra("path", fileState.getUrl());
					// An unfinished row sends "setState" together with the whole FileState, so
					// UIDownloadService decides the next state for that URL.
					intent.putExtra("flag", "setState");
					intent.putExtra("fileState", fileState);
					startService(intent);
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				new AlertDialog.Builder(Main_EOneActivity.this)
						.setTitle("操作选项")
						.setItems(
								new CharSequence[] { "删除", "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface, int i) {
										switch (i) {
										case 0:
											FileState fileState = list
													.get(position);
											Intent intent = new Intent(
													Main_EOneActivity.this,
													UIDownloadService.class);
											intent.putExtra("path",
													fileState.getUrl());
											intent.putExtra("flag", "delete");
											startService(intent);
											File sdcardDir = Environment.getExternalStorageDirectory();
											String savePath = sdcardDir.getPath()
													+ "/SZNEWS/OffLine/";											
											// The path is computed before list.remove below,
											// because it reads the title of the row at this
											// position.
											String path = savePath + list.get(position).getTitle();
											File file = new File(path);
											if (file.exists()) {
												file.delete();
											}
											// The row is removed from the in-memory list right
											// away, and the service is told "delete" for its URL.
											// The list is passed to dbUtil again in onDestroy.
											list.remove(position);
											adapter.notifyDataSetChanged();
											break;
										case 1:
											break;
										}
									}
								}).show();
				return true;
			}
		});
		
		// 返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main_EOneActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is saved before the receiver is unregistered.
		dbUtil.updateFileDownState(list);
		unregisterReceiver(downInfoReceiver);
	}
	// 接收下载进度广播
	public class DownInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			int completeSize = intent.getIntExtra("completeSize", 0);
			// Only the first row whose URL matches gets the new completeSize. A broadcast for an
			// unknown URL changes no row, but the adapter is still refreshed.
			for (int i = 0; i < list.size(); i++) {
				FileState fileState = list.get(i);
				if (fileState.getUrl().equals(url)) {
					fileState.setCompleteSize(completeSize);
					list.set(i, fileState);
					break;
				}
			}
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
}
