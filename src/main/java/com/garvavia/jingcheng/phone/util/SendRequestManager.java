/*
 * Sends GET requests to the mobile server's servlet and reads the whole reply. The reply XML is
 * parsed with UploadHandler into the texts of its leaf elements, and the first of them is returned
 * as the result code. Failures come back as null, never as exceptions, and ThreadService turns
 * that null into "3". The package-level fetch, open, read and encode helpers are also used by
 * SubmitComment and SuggestToServer.
 */
package com.garvavia.jingcheng.phone.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 与移动服务器的请求：地址为 host:port，接口为 MobileServlet 的 function
 */
public class SendRequestManager {

	private static String servlet(String address, String function) {
		return "http://" + address + "/mobileServer/cms/service/cms.Interface.MobileServlet?function=" + function;
	}

	/** 取回地址的内容，连接失败时为 null */
	static byte[] fetch(String url) {
		try {
			// Any exception becomes null, including the one getInputStream throws for an HTTP
			// error status.
			return read(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// A silent server fails within 5 s to connect or 10 s to read instead of blocking the
		// worker thread.
		con.setConnectTimeout(5000);
		con.setReadTimeout(10000);
		return con;
	}

	/** 读完连接的回复后断开 */
	static byte[] read(HttpURLConnection con) throws IOException {
		InputStream is = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		con.disconnect();
		// The whole body is held in memory.
		return out.toByteArray();
	}

	/** 请求接口，按顺序返回服务器 xml 中各元素的文本；连接或解析失败时为 null */
	static List<String> request(String url) {
		byte[] reply = fetch(url);
		if (reply == null) {
			return null;
		}
		try {
			// A new parser and handler for each call, so nothing carries over between requests.
			XMLReader xmlreader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			UploadHandler handler = new UploadHandler();
			xmlreader.setContentHandler(handler);
			xmlreader.parse(new InputSource(new ByteArrayInputStream(reply)));
			return handler.getValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 请求接口，返回服务器的结果码（第一个值）；连接失败时为 null */
	private static String code(String url) {
		List<String> values = request(url);
		// A reply like <r><code>1</code></r> yields ["1"] and returns "1"; XML with no leaf
		// elements also gives null.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Encoding keeps user text from breaking the query; for example, "a b&c" becomes "a+b%26c".
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** 查询服务器上该文件的断点（已保存的字节数） */
	public static ServerMsgInfo sendUpRequest(String address, String fileName) {
		// The breakpoint is the server's first value, kept as a string and not parsed here.
		String breakpoints = code(servlet(address, "BreakPoint") + "&FileID=" + encode(fileName));
		if (breakpoints == null) {
			return null;
		}
		ServerMsgInfo info = new ServerMsgInfo();
		info.setBreakpoints(breakpoints);
		return info;
	}

	/** 通知服务器文件上传完成，返回服务器的结果码（"1" 成功） */
	public static String sendUpOverRequest(String address, String fileName) {
		return code(servlet(address, "UpLoadOver") + "&FileID=" + encode(fileName));
	}

	/** 登录，返回服务器的结果码（"1" 成功）；连接失败时为 null */
	public static String sendLoginRequest(String address, String userName, String password) {
		return code(servlet(address, "Login") + "&UserName=" + encode(userName) + "&PassWord=" + encode(password));
	}

	/** 注册，返回服务器的结果码（"1" 成功，"10" 用户已存在，"11" 邮箱已使用）；连接失败时为 null */
	public static String sendEnrollRequest(String address, String userName, String password, String email) {
		return code(servlet(address, "Register") + "&UserName=" + encode(userName) + "&PassWord="
				+ encode(password) + "&Email=" + encode(email));
	}

	/** 获取节目单，保存到 <外部存储>/jwzt/program/programList.xml */
	public static void sendProgramRequest(String address) {
		// The bytes are saved unparsed. When nothing is fetched, no file is written and an earlier
		// one is left as it was.
		byte[] list = fetch(servlet(address, "ProgramList"));
		if (list == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "jwzt/program");
		dir.mkdirs();
		try {
			// Overwrites any earlier list at the same path.
			FileOutputStream out = new FileOutputStream(new File(dir, "programList.xml"));
			out.write(list);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
