package com.garvavia.jingcheng.phone.util;

/**
 * 提交评论
 */
public class SubmitComment {

	public String doGet(String action, String username, String content, String url) {
		return null;
	}
}
