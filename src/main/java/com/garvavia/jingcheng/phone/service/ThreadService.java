/*
 * Runs one server request on a new thread and hands the result to waiting screens on the main
 * thread. startThread is the login request: set username, password and serverAddress first.
 * EnrollAccService reuses answer for registration, with its own listener list and kind.
 */
package com.garvavia.jingcheng.phone.service;

import android.os.Handler;
import android.os.Looper;

import com.garvavia.jingcheng.inface.IWeiboActivity;
import com.garvavia.jingcheng.phone.act.RingUpActivity;
import com.garvavia.jingcheng.phone.util.SendRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 登录：在后台线程向移动服务器发送账号和密码，再在主线程把结果交给等待的界面
 */
public class ThreadService {
	/**
	 * Listeners are removed as they are notified, so a screen must add itself again for each
	 * login.
	 */
	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String serverAddress;

	public static void startThread() {
		answer(allActivity, RingUpActivity.UI_REFRESH_STATUS, new Callable<String>() {
			@Override
			public String call() {
				return SendRequestManager.sendLoginRequest(serverAddress, username, password);
			}
		});
	}

	/** 在后台线程发送请求，再在主线程把结果交给每个等待的界面 */
	static void answer(final List<IWeiboActivity> waiting, final int kind, final Callable<String> request) {
		// The handler is bound to the main looper, so refresh always runs on the UI thread
		// whatever thread started the request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when call throws or returns null; SendRequestManager returns null
				// when it cannot connect, so that case becomes "3".
				String result = null;
				try {
					result = request.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 连接不上服务器时为 "3"
				final String status = result == null ? "3" : result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Draining with remove(0) leaves the list empty. A listener added after
						// this runnable has run waits for the next reply.
						while (!waiting.isEmpty()) {
							waiting.remove(0).refresh(kind, status);
						}
					}
				});
			}
		}).start();
	}
}
