package com.garvavia.jingcheng.phone.service;

import android.os.Handler;
import android.os.Looper;

import com.garvavia.jingcheng.inface.IWeiboActivity;
import com.garvavia.jingcheng.phone.act.EnrollAccActivity;
import com.garvavia.jingcheng.phone.util.SendRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册：在后台线程向移动服务器发送新用户，再在主线程把结果交给等待的界面
 */
public class EnrollAccService {
	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String serverAddress;
	public static String emailStr;

	public static void startThread() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = SendRequestManager.sendEnrollRequest(serverAddress, username, password, emailStr);
				// 连接不上服务器时为 "3"
				final String status = result == null ? "3" : result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						while (!allActivity.isEmpty()) {
							allActivity.remove(0).refresh(EnrollAccActivity.UI_ENROLLACC_STATUS, status);
						}
					}
				});
			}
		}).start();
	}
}
