/*
 * Posts feedback as a URL-encoded form and returns the reply decoded as UTF-8. It uses
 * SendRequestManager's timeouts, and any failure returns null.
 */
package com.garvavia.jingcheng.phone.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 提交意见反馈
 */
public class SuggestToServer {

	/** 以表单 POST 提交反馈，返回服务器的回复，失败时为 null */
	public String doPost(String url, String title, String content, String phone, String email) {
		try {
			// Every value is encoded, so '&' or '=' in user text cannot split or add form fields.
			String form = "title=" + SendRequestManager.encode(title)
					+ "&content=" + SendRequestManager.encode(content)
					+ "&phone=" + SendRequestManager.encode(phone)
					+ "&email=" + SendRequestManager.encode(email);
			HttpURLConnection con = SendRequestManager.open(url);
			// Output must be enabled before getOutputStream, which sends the form as the request
			// body.
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();
			// read also disconnects once the reply has been read.
			return new String(SendRequestManager.read(con), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
