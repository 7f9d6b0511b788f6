/*
 * Robolectric tests that drive the login, registration, account and home screens against a local
 * MobileServer whose data lives in a temporary folder. Users sit in users.txt as lines of name,
 * password and email separated by tabs. Server replies arrive on background threads, so the tests
 * poll and idle the main looper until the waiting listener list empties.
 */
package com.garvavia.jingcheng.phone.act;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.garvavia.jingcheng.phone.service.EnrollAccService;
import com.garvavia.jingcheng.phone.service.ThreadService;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MobileServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRegistrationTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private MobileServer server;
	private SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// The listener lists are static and outlive a single test, so they are cleared first.
		ThreadService.allActivity.clear();
		EnrollAccService.allActivity.clear();
		// The server's data root is the temporary folder, so users.txt and programList.xml placed
		// there are what it reads and serves.
		server = new MobileServer(new InetSocketAddress(InetAddress.getByName("upload.example"), 8787), data.getRoot()).start();
		// The same preferences file the app saves user_name to.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jwztcontrol", 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s in all, idling the main looper so the posted
	 * refresh can run. The list empties once the reply has been delivered; the assert fails
	 * otherwise.
	 */
	static void waitForReply(List<?> waiting) throws InterruptedException {
		for (int i = 0; i < 200 && !waiting.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(waiting.isEmpty());
	}

	/**
	 * Message of the latest alert dialog, where the screens report errors.
	 */
	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reaches registration through the login screen's register button, so the Intent used is the
	 * one the app builds.
	 */
	private static EnrollAccActivity enroll(String name, String pwd, String again, String email) {
		RingUpActivity ringUp = Robolectric.buildActivity(RingUpActivity.class).setup().get();
		ringUp.findViewById(R.id.login_btn_reg).performClick();
		EnrollAccActivity e = Robolectric.buildActivity(EnrollAccActivity.class,
				shadowOf(ringUp).getNextStartedActivity()).setup().get();
		type(e, R.id.bankAcc, name);
		type(e, R.id.passW, pwd);
		type(e, R.id.passWr, again);
		type(e, R.id.mailBox, email);
		e.findViewById(R.id.submit).performClick();
		return e;
	}

	static RingUpActivity login(Intent intent, String name, String pwd) {
		RingUpActivity r = Robolectric.buildActivity(RingUpActivity.class, intent).setup().get();
		type(r, R.id.login_edit_account, name);
		type(r, R.id.login_edit_pwd, pwd);
		r.findViewById(R.id.login_btn_login).performClick();
		return r;
	}

	private void addUser() throws Exception {
		// A user that already exists, so login can succeed without registering first.
		Files.write(new File(data.getRoot(), "users.txt").toPath(), "lihua\tpw1\tlihua@mail.cn\n".getBytes(UTF_8));
	}

	@Test
	public void registrationStoresTheUserAndRefusesATakenNameOrEmail() throws Exception {
		EnrollAccActivity e = enroll("lihua", "pw1", "pw1", "lihua@mail.cn");
		waitForReply(EnrollAccService.allActivity);
		// A successful registration finishes its screen, appends the user record and saves the
		// name.
		assertTrue(e.isFinishing());
		assertEquals("lihua\tpw1\tlihua@mail.cn\n",
				new String(Files.readAllBytes(new File(data.getRoot(), "users.txt").toPath()), UTF_8));
		assertEquals("lihua", prefs.getString("user_name", ""));

		// A taken name and a taken email each make the server answer a different code, which the
		// screen shows as its own dialog.
		enroll("lihua", "pw2", "pw2", "other@mail.cn");
		waitForReply(EnrollAccService.allActivity);
		assertEquals("用户已经存在。换个用户名吧！", dialog());
		enroll("wangwu", "pw2", "pw2", "lihua@mail.cn");
		waitForReply(EnrollAccService.allActivity);
		assertEquals("邮箱已经使用啦。换个邮箱吧！", dialog());

		// These cases fail on the client, so no request is sent and the listener list stays empty.
		enroll("", "pw2", "pw2", "zhao@mail.cn");
		assertEquals("账号不能为空!", dialog());
		enroll("zhaoliu", "pw2", "pw3", "zhao@mail.cn");
		assertEquals("两次输入密码不同!", dialog());
		assertTrue(EnrollAccService.allActivity.isEmpty());
	}

	@Test
	public void loginSavesTheUserAndOpensTheReporterOrSaysWhyNot() throws Exception {
		addUser();
		Main_PaiActivity pai = Robolectric.buildActivity(Main_PaiActivity.class).setup().get();
		// This button leads to the login screen; a successful login from there opens the reporter.
		pai.findViewById(R.id.shoucamg_sercah).performClick();
		Intent baoLiao = shadowOf(pai).getNextStartedActivity();
		assertEquals(RingUpActivity.class.getName(), baoLiao.getComponent().getClassName());
		RingUpActivity r = login(baoLiao, "lihua", "pw1");
		waitForReply(ThreadService.allActivity);
		assertEquals("lihua", prefs.getString("user_name", ""));
		assertEquals(Main_EReporterActicity.class.getName(),
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		login(new Intent(), "lihua", "pw2");
		waitForReply(ThreadService.allActivity);
		assertEquals("您输入的用户名或密码不正确，请重新输入.", dialog());
		login(new Intent(), "", "pw1");
		assertEquals("对不起，请输入用户名！", dialog());
		// With the server stopped the request returns null, ThreadService sends "3", and the
		// screen reports a network failure.
		server.stop();
		login(new Intent(), "lihua", "pw1");
		waitForReply(ThreadService.allActivity);
		assertEquals("服务器连接失败,请检查您的网络.", dialog());
	}

	@Test
	public void accountShowsTheNameOfALoginMadeFromIt() throws Exception {
		addUser();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView name = (TextView) account.findViewById(R.id.account_name);
		assertEquals("未登录", name.getText().toString());
		account.findViewById(R.id.account_login).performClick();
		// The login is started for a result, which the test feeds back by hand below.
		ShadowActivity.IntentForResult forLogin = shadowOf(account).getNextStartedActivityForResult();
		RingUpActivity r = login(forLogin.intent, "lihua", "pw1");
		waitForReply(ThreadService.allActivity);
		assertTrue(r.isFinishing());
		// Robolectric does not return the result by itself, so it is passed to the account screen
		// here.
		shadowOf(account).receiveResult(forLogin.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("当前用户：lihua", name.getText().toString());

		account.findViewById(R.id.account_download).performClick();
		assertEquals(Main_EOneActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeScreenSavesTheProgrammeListTheServerSent() throws Exception {
		// The home screen asks the server for this list on setup and saves it on another thread.
		byte[] list = "<programList><program><name>新闻</name></program></programList>".getBytes(UTF_8);
		Files.write(new File(data.getRoot(), "programList.xml").toPath(), list);
		Robolectric.buildActivity(Main_AActivity.class).setup();
		File saved = new File(Environment.getExternalStorageDirectory(), "jwzt/program/programList.xml");
		// Waits up to about 10 s for the saved file to reach the served length.
		for (int i = 0; i < 200 && saved.length() != list.length; i++) {
			Thread.sleep(50);
		}
		assertEquals(new String(list, UTF_8), new String(Files.readAllBytes(saved.toPath()), UTF_8));
	}
}
