/*
 * The registration counterpart of ThreadService's login. The static fields must be set before
 * startThread, and each waiting screen adds itself to allActivity. ThreadService.answer reads the
 * fields on the worker thread and calls refresh on every listener with
 * EnrollAccActivity.UI_ENROLLACC_STATUS and the server code, or "3" when there is no answer.
 */
package com.garvavia.jingcheng.phone.service;

import com.garvavia.jingcheng.inface.IWeiboActivity;
import com.garvavia.jingcheng.phone.act.EnrollAccActivity;
import com.garvavia.jingcheng.phone.util.SendRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 注册：经 ThreadService.answer 在后台线程向移动服务器发送新用户，再在主线程把结果交给等待的界面
 */
public class EnrollAccService {
	/**
	 * Emptied by each reply: every listener is removed as it is notified, so a screen must add
	 * itself again for each request.
	 */
	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String serverAddress;
	public static String emailStr;

	public static void startThread() {
		ThreadService.answer(allActivity, EnrollAccActivity.UI_ENROLLACC_STATUS, new Callable<String>() {
			@Override
			public String call() {
				return SendRequestManager.sendEnrollRequest(serverAddress, username, password, emailStr);
			}
		});
	}
}
