package com.garvavia.jingcheng.phone.util;

/**
 * 提交意见反馈
 */
public class SuggestToServer {

	public String doPost(String url, String title, String content, String phone, String email) {
		return null;
	}
}
