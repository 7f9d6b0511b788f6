/*
 * Sends a comment as GET parameters and decodes the reply as UTF-8. It returns null when the
 * connection fails.
 */
package com.garvavia.jingcheng.phone.util;

/**
 * 提交评论
 */
public class SubmitComment {

	/** 以 GET 提交评论，返回服务器的回复，失败时为 null */
	public String doGet(String action, String username, String content, String url) {
		// A '?' is appended here, so the url must not already carry a query string.
		byte[] reply = SendRequestManager.fetch(url + "?action=" + SendRequestManager.encode(action)
				+ "&username=" + SendRequestManager.encode(username)
				+ "&content=" + SendRequestManager.encode(content));
		try {
			return reply == null ? null : new String(reply, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
