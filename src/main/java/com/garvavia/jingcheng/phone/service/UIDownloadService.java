/*
 * Downloads files in background threads, one per URL. It is driven by start intents whose "flag"
 * extra is "startDown", "setState" or "delete", with the URL in "path" and the file name in
 * "title". The downThreads map is shared by onStart on the main thread and the download threads,
 * and every access synchronizes on the map. Progress goes to DBUtil when a thread starts and ends,
 * and to a broadcast after every chunk. Files go to one directory on external storage, named by
 * title, and resume from their current length.
 */
package com.garvavia.jingcheng.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.garvavia.jingcheng.phone.been.FileState;
import com.garvavia.jingcheng.phone.util.DBUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务
 */
public class UIDownloadService extends Service {
	// 正在下载的任务：地址 -> 下载线程
	private Map<String, DownThread> downThreads = new HashMap<String, DownThread>();
	/**
	 * Created in onCreate, which Android runs before any onStart.
	 */
	private DBUtil dbUtil = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbUtil = new DBUtil(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String flag = intent.getStringExtra("flag");
		String path = intent.getStringExtra("path");
		String title = intent.getStringExtra("title");
		if ("startDown".equals(flag)) {
			// 记录下载，没在下载时开始下载
			dbUtil.insertFileState(new FileState(path, title, 0, 0, 1));
			synchronized (downThreads) {
				// A URL already being downloaded gets its row recorded but no second thread.
				if (downThreads.containsKey(path)) {
					return;
				}
			}
			startDown(path, title);
		} else if ("setState".equals(flag)) {
			// 正在下载则暂停，否则接着下载
			if (stopDown(path) == null) {
				startDown(path, title);
			}
		} else if ("delete".equals(flag)) {
			// The thread is stopped before its row is deleted. The partly downloaded file is left
			// on disk.
			stopDown(path);
			dbUtil.deleteFileState(path);
		}
	}

	private void startDown(String path, String title) {
		DownThread thread = new DownThread(path, title);
		synchronized (downThreads) {
			// put replaces any older entry for the same path.
			downThreads.put(path, thread);
		}
		thread.start();
	}

	// 停止正在下载的任务，返回它（没在下载时返回 null）
	private DownThread stopDown(String path) {
		DownThread thread;
		synchronized (downThreads) {
			thread = downThreads.remove(path);
		}
		if (thread != null) {
			// Pausing is cooperative: the loop checks the flag before each read, so a read already
			// under way is still written.
			thread.isPause = true;
		}
		return thread;
	}

	/**
	 * 下载线程：从本地文件已有的大小处用 Range 接着下载，边下边广播进度
	 */
	private class DownThread extends Thread {
		private String url;
		private String title;
		/**
		 * Volatile, so a pause set from the main thread is seen by the download loop.
		 */
		private volatile boolean isPause = false;

		public DownThread(String url, String title) {
			this.url = url;
			this.title = title;
		}

		@Override
		public void run() {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String savePath = sdcardDir.getPath() + "/SZNEWS/OffLine/";
			new File(savePath).mkdirs();
			File file = new File(savePath + title);
			// The resume point is the local file's length: with 300000 bytes on disk the request
			// asks for "bytes=300000-". The int cast cannot hold lengths above 2 GB.
			int completeSize = (int) file.length();
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Range", "bytes=" + completeSize + "-");
				InputStream is = conn.getInputStream();
				// Counts the reply as the remaining bytes, so 300000 already saved plus a
				// 700000-byte body records 1000000. An unknown length (-1) makes the total one
				// less than the saved size.
				int fileSize = completeSize + conn.getContentLength();
				dbUtil.updateFileSize(url, completeSize, fileSize);
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				// Seeking to the saved size puts new bytes after the existing ones rather than
				// over them.
				raf.seek(completeSize);
				byte[] buffer = new byte[8192];
				int length;
				while (!isPause && (length = is.read(buffer)) != -1) {
					raf.write(buffer, 0, length);
					completeSize += length;
					// One broadcast per read of up to 8192 bytes, carrying the running total, not
					// the chunk size.
					Intent intent = new Intent(
							"com.garvavia.sznews.phone.act.DownInfoReceiver");
					intent.putExtra("url", url);
					intent.putExtra("completeSize", completeSize);
					sendBroadcast(intent);
				}
				raf.close();
				is.close();
				conn.disconnect();
				// Final progress is saved after a normal end or a pause. An exception skips this,
				// so the row keeps the size stored when the thread started.
				dbUtil.updateFileSize(url, completeSize, fileSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (downThreads) {
				// Removes the entry only if it is still this thread, so a newer thread started for
				// the same URL after a pause keeps its entry.
				if (downThreads.get(url) == this) {
					downThreads.remove(url);
				}
			}
		}
	}
}
