package com.garvavia.jingcheng.phone.service;

import com.garvavia.jingcheng.inface.IWeiboActivity;

import java.util.ArrayList;
import java.util.List;

public class EnrollAccService {
	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String serverAddress;
	public static String emailStr;

	public static void startThread() {
	}
}
