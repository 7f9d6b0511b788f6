/*
 * Stand-in for the station's mobile server, which can't be had here: a small working replacement
 * on the JDK's HTTP server that keeps all its state in a data folder and computes every answer
 * from it. Start it with `java stubs/server/MobileServer.java [port] [data folder]`.
 *
 * /mobileServer/cms/service/cms.Interface.MobileServlet?function=
 *   Login&UserName=&PassWord=            <result><value>1</value></result>, 0 when they don't match
 *   Register&UserName=&PassWord=&Email=  1, 10 when the name exists, 11 when the e-mail is taken
 *   ProgramList                          the data folder's programList.xml
 *   BreakPoint&FileID=                   bytes already held for FileID
 *   UpLoadFile&FileID=  (POST)           writes the body at that offset: 1 and true
 *   UpLoadOver&FileID=                   1 once the file held is a whole zip, else 0
 * /soms4/web/PHPUserinfo/feedback_interface.jsp (POST title, content, phone, email): "success"
 * /comment?action=submit&username=&content=: "success"
 * /files/NAME: the data folder's files/NAME, from a "Range: bytes=N-" offset when one is asked
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MobileServer {
	private final HttpServer http;
	private final File data;

	public MobileServer(InetSocketAddress address, File data) throws IOException {
		this.data = data;
		data.mkdirs();
		http = HttpServer.create(address, 0);
		http.createContext("/mobileServer/cms/service/cms.Interface.MobileServlet", this::servlet);
		http.createContext("/soms4/web/PHPUserinfo/feedback_interface.jsp", this::feedback);
		http.createContext("/comment", this::comment);
		http.createContext("/files/", this::file);
	}

	public MobileServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
		File data = new File(args.length > 1 ? args[1] : "server-data");
		new MobileServer(new InetSocketAddress(port), data).start();
		System.out.println("mobile server on port " + port + ", data in " + data.getAbsolutePath());
	}

	private synchronized void servlet(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String function = q.getOrDefault("function", "");
		File upload = new File(data, "upload/" + new File(q.getOrDefault("FileID", "none")).getName());
		switch (function) {
		case "Login":
			String[] user = findUser(q.get("UserName"), 0);
			reply(ex, values(user != null && user[1].equals(q.get("PassWord")) ? "1" : "0"));
			break;
		case "Register":
			reply(ex, values(register(q.get("UserName"), q.get("PassWord"), q.get("Email"))));
			break;
		case "ProgramList":
			File list = new File(data, "programList.xml");
			reply(ex, list.exists() ? Files.readString(list.toPath()) : "<programList></programList>");
			break;
		case "BreakPoint":
			reply(ex, values(String.valueOf(upload.length())));
			break;
		case "UpLoadFile":
			upload.getParentFile().mkdirs();
			try (RandomAccessFile out = new RandomAccessFile(upload, "rw");
					InputStream in = ex.getRequestBody()) {
				out.seek(out.length());
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			reply(ex, values("1", "true"));
			break;
		case "UpLoadOver":
			reply(ex, values(isWholeZip(upload) ? "1" : "0"));
			break;
		default:
			reply(ex, values("0"));
		}
	}

	private synchronized void feedback(HttpExchange ex) throws IOException {
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		append("feedback.txt", form.get("title"), form.get("content"), form.get("phone"), form.get("email"));
		reply(ex, "success");
	}

	private synchronized void comment(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if (!"submit".equals(q.get("action")) || q.get("content") == null) {
			reply(ex, "fail");
			return;
		}
		append("comments.txt", q.get("username"), q.get("content"));
		reply(ex, "success");
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(data, "files/" + new File(ex.getRequestURI().getPath()).getName());
		if (!f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		long length = f.length() - from;
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}

	/** Users are lines of name, password and e-mail, tab-separated. */
	private String[] findUser(String value, int column) throws IOException {
		File users = new File(data, "users.txt");
		if (value == null || !users.exists()) {
			return null;
		}
		for (String line : Files.readAllLines(users.toPath())) {
			String[] user = line.split("\t", -1);
			if (user[column].equals(value)) {
				return user;
			}
		}
		return null;
	}

	private String register(String name, String password, String email) throws IOException {
		if (name == null || password == null || email == null) {
			return "0";
		}
		if (findUser(name, 0) != null) {
			return "10";
		}
		if (findUser(email, 2) != null) {
			return "11";
		}
		append("users.txt", name, password, email);
		return "1";
	}

	private static boolean isWholeZip(File file) {
		if (!file.isFile()) {
			return false;
		}
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file.toPath()))) {
			int entries = 0;
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				zip.readAllBytes();
				entries++;
			}
			return entries > 0;
		} catch (IOException e) {
			return false;
		}
	}

	private void append(String name, String... fields) throws IOException {
		String line = String.join("\t", fields).replace("\n", " ") + "\n";
		try (FileOutputStream out = new FileOutputStream(new File(data, name), true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String values(String... values) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		for (String v : values) {
			xml.append("<value>").append(v).append("</value>");
		}
		return xml.append("</result>").toString();
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
