/*
 * Robolectric tests that drive the station app's screens against a MobileServer bound to
 * upload.example:8787, which keeps its files in a fresh temporary folder for each test and is
 * started before and stopped after every test. The web-page test walks a table of screens and
 * checks the address each loads, how links are routed, the search button, and the bridge methods,
 * which it calls by reflection. The comment and feedback tests run the real HTTP round trip and
 * then read the lines the server appended in the data folder. Requests finish off the main thread,
 * so the helpers drain the main looper and poll for the expected toast before asserting.
 */
package com.garvavia.jingcheng.phone.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvavia.jingcheng.phone.service.ThreadService;
import com.garvavia.jingcheng.phone.service.UIDownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MobileServer;

@RunWith(RobolectricTestRunner.class)
public class StationPagesTest {
	/**
	 * Every table screen gets this as its "url" extra, but only the PingLun row expects it as the
	 * loaded address; the other screens keep their own fixed address.
	 */
	private static final String PAGE = "http://mobile.station.example/comment.shtml";
	/**
	 * Its /comment path and port 8787 match the context the test server answers with "success",
	 * after appending "username<TAB>content" to comments.txt.
	 */
	private static final String COMMENT_URL = "http://video.station.example:8787/comment";
	/**
	 * Only compared with the "path" extra handed to UIDownloadService; no test fetches it.
	 */
	private static final String FILE = "http://video.example:8787/files/a.mp4";
	/**
	 * Its shadow records the services the screens start, and its shared preferences are the ones
	 * the screens read and write.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new folder for each test, so comments.txt, feedback.txt and users.txt start absent and
	 * read() sees only what this test caused.
	 */
	private File data;
	private MobileServer server;

	@Before
	public void startServer() throws Exception {
		data = tmp.newFolder();
		// start() returns the same instance, so the field holds the running server that
		// stopServer() later stops.
		server = new MobileServer(new InetSocketAddress(InetAddress.getByName("upload.example"), 8787), data).start();
	}

	@After
	public void stopServer() {
		// Tests that stop the server themselves set the field to null, so it is not stopped a
		// second time here.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void eachPageLoadsItsAddressAndItsBridgeOpensPlayerDownloadCommentAndShare() throws Exception {
		String all = "playMove playMp4 download Jwzt_Comment shareContent";
		// Columns: activity class, WebView id, address it must load, search button id or 0 for
		// none, and the space-separated bridge methods it must expose; for example
		// Main_ETwoActivity must load the history page, has no search button and exposes only
		// playMove and playMp4.
		Object[][] pages = {
				{ Main_AActivity.class, R.id.mywebview, AppConstants.ShouYe, R.id.shouye_sercah, all },
				{ Main_BActivity.class, R.id.mywebview, AppConstants.ZhiBo, R.id.zhibo_sercah, "playMp4 download Jwzt_Comment shareContent" },
				{ Main_CActivity.class, R.id.mywebview, AppConstants.DianBo, R.id.iv_search, all },
				{ Main_PaiActivity.class, R.id.mywebview, AppConstants.PaiPai, 0, all },
				{ Main_ETwoActivity.class, R.id.webview, "http://mobile.tvstation.example/about/history.shtml", 0, "playMove playMp4" },
				{ Main_ForumActivity.class, R.id.webview, "http://bbs.tvstation.example/", 0, "playMove playMp4" },
				{ Main_CollActivity.class, R.id.mywebview, "http://mobile.broadcaster.example/public/coll.shtml", R.id.shoucamg_sercah, "playMove playMp4 download" },
				{ Main_AboutUsActivity.class, R.id.mywebview, "http://iphone.tvstation.example/about/AboutUs.shtml", R.id.shoucamg_sercah, "playMove playMp4 download" },
				{ Main_PingLunctivity.class, R.id.mywebviews, PAGE, R.id.shouye_sercahs, all } };
		for (Object[] page : pages) {
			// asSubclass gives buildActivity the Activity type it needs, and setup() runs the
			// lifecycle through to resume, so the first page load has already happened.
			Activity screen = Robolectric.buildActivity(((Class<?>) page[0]).asSubclass(Activity.class),
					new Intent().putExtra("url", PAGE)).setup().get();
			String name = screen.getClass().getSimpleName();
			WebView web = (WebView) screen.findViewById((Integer) page[1]);
			assertEquals(name, page[2], shadowOf(web).getLastLoadedUrl());
			// a link to another site opens in the browser, away from the bridge; one on the page's own site stays
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page.html");
			// The last loaded URL is unchanged, which proves the outside link never reached the
			// WebView.
			assertEquals(name, page[2], shadowOf(web).getLastLoadedUrl());
			Intent outside = nextActivity(screen);
			assertEquals(name, Intent.ACTION_VIEW, outside.getAction());
			assertEquals(name, "http://outside.example/page.html", outside.getDataString());
			// A link on the page's own site, such as the ShouYe address plus "?next=1", must
			// become the WebView's last loaded URL.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page[2] + "?next=1");
			assertEquals(name, page[2] + "?next=1", shadowOf(web).getLastLoadedUrl());
			// Rows with 0 (Main_PaiActivity, Main_ETwoActivity, Main_ForumActivity) have no search
			// button to check.
			if ((Integer) page[3] != 0) {
				screen.findViewById((Integer) page[3]).performClick();
				assertEquals(name, SerachActivity.class.getName(), nextActivity(screen).getComponent().getClassName());
			}
			// getMethod only finds public methods with exactly these parameter types, so a missing
			// or renamed bridge method fails the test with NoSuchMethodException.
			for (String method : ((String) page[4]).split(" ")) {
				if (method.equals("download")) {
					// download takes an address and a title, and it must ask for confirmation
					// before anything starts.
					screen.getClass().getMethod(method, String.class, String.class).invoke(screen, FILE, "新闻");
					AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
					assertEquals("确定", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
					ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
					// Runs the main-looper work queued by the click, so the service start is
					// recorded before it is read.
					idle();
					Intent down = shadowOf(app).getNextStartedService();
					assertEquals(name, UIDownloadService.class.getName(), down.getComponent().getClassName());
					assertEquals("startDown", down.getStringExtra("flag"));
					assertEquals(FILE, down.getStringExtra("path"));
					assertEquals("新闻", down.getStringExtra("title"));
					// Download starts a service, not an activity, so the activity checks below do
					// not apply.
					continue;
				}
				// Each method gets its own name as the argument; for example playMp4("playMp4")
				// must open RtspActivity with the playUrl extra "playMp4".
				screen.getClass().getMethod(method, String.class).invoke(screen, method);
				Class<?> target = method.equals("Jwzt_Comment") ? ShowMyComment.class
						: method.equals("shareContent") ? ShareActivity.class : RtspActivity.class;
				String extra = method.equals("Jwzt_Comment") ? "COMMENT_URL" : method.equals("shareContent") ? "data" : "playUrl";
				// getNextStartedActivity removes the intent it returns, so each method is checked
				// against the one intent it started.
				Intent next = nextActivity(screen);
				assertEquals(name + "." + method, target.getName(), next.getComponent().getClassName());
				assertEquals(name + "." + method, method, next.getStringExtra(extra));
			}
		}
	}

	@Test
	public void commentButtonsOpenThePingLunPageTheBridgeGaveOrSayThereIsNone() throws Exception {
		Main_AActivity a = Robolectric.buildActivity(Main_AActivity.class).setup().get();
		// Main_AActivity is only checked with an address already set; the empty case is checked
		// for the two screens below.
		a.setPingLun(PAGE);
		a.findViewById(R.id.shouye_pinglunsing).performClick();
		Intent open = nextActivity(a);
		assertEquals(Main_PingLunctivity.class.getName(), open.getComponent().getClassName());
		Main_PingLunctivity pingLun = Robolectric.buildActivity(Main_PingLunctivity.class, open).setup().get();
		assertEquals(PAGE, shadowOf((WebView) pingLun.findViewById(R.id.mywebviews)).getLastLoadedUrl());

		Object[][] guarded = { { Main_CActivity.class, R.id.lanmu_pinglundizhi }, { Main_PaiActivity.class, R.id.shouye_pinglunsing } };
		for (Object[] row : guarded) {
			// Clears the toast left by the previous row, so the assertion below proves this screen
			// showed its own toast.
			ShadowToast.reset();
			Activity screen = Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class)).setup().get();
			screen.findViewById((Integer) row[1]).performClick();
			assertEquals("暂无评论", ShadowToast.getTextOfLatestToast());
			// Null means the click started no activity while no comment address was known.
			assertNull(shadowOf(screen).getNextStartedActivity());
			// Called by reflection because the screen is typed as Activity here.
			screen.getClass().getMethod("setPingLun", String.class).invoke(screen, PAGE);
			screen.findViewById((Integer) row[1]).performClick();
			open = nextActivity(screen);
			assertEquals(Main_PingLunctivity.class.getName(), open.getComponent().getClassName());
			assertEquals(PAGE, open.getStringExtra("url"));
		}
	}

	@Test
	public void commentGoesOutUnderTheLoggedInNameAndFailsWithTheServerDown() throws Exception {
		// The comment screen must read the logged-in name from the "jwztcontrol" preferences, as
		// the expected comments.txt line shows.
		app.getSharedPreferences("jwztcontrol", 0).edit().putString("user_name", "张三").commit();
		Main_CActivity c = Robolectric.buildActivity(Main_CActivity.class).setup().get();
		c.Jwzt_Comment(COMMENT_URL);
		Intent intent = nextActivity(c);
		ShowMyComment comment = Robolectric.buildActivity(ShowMyComment.class, intent).setup().get();
		// With the text box still empty, the send button must refuse with a dialog and must not
		// contact the server.
		comment.findViewById(R.id.top_search).performClick();
		assertEquals("评论内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) comment.findViewById(R.id.et_show_my_comment)).setText("好节目");
		comment.findViewById(R.id.top_search).performClick();
		// The request completes off the main thread, so the test polls for the toast instead of
		// asserting at once.
		waitForToast("评论成功");
		assertEquals("张三\t好节目\n", read("comments.txt"));
		// A successful send closes the screen, which is why a new one is built from the same
		// intent below.
		assertTrue(comment.isFinishing());

		server.stop();
		// Nulling the field keeps stopServer() from stopping it again.
		server = null;
		comment = Robolectric.buildActivity(ShowMyComment.class, intent).setup().get();
		((EditText) comment.findViewById(R.id.et_show_my_comment)).setText("再评");
		comment.findViewById(R.id.top_search).performClick();
		// With nothing listening, the same send must end in the failure toast.
		waitForToast("评论失败");
	}

	@Test
	public void feedbackReachesTheServerUnderTheChosenCategory() throws Exception {
		SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		s.findViewById(R.id.ib_submit).performClick();
		assertEquals("建议内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// This category must be sent as the title "内容需求", as the expected feedback.txt line shows.
		s.findViewById(R.id.ib_three_sug).performClick();
		((EditText) s.findViewById(R.id.et_suggest_content)).setText("多播 新闻");
		((EditText) s.findViewById(R.id.et_tel)).setText("13800000000");
		((EditText) s.findViewById(R.id.et_mail)).setText("a@b.example");
		// MobileServer's handlers are synchronized on the server instance, so holding its monitor
		// blocks the feedback request until this block ends, and the screen can be checked while
		// the request is still pending.
		synchronized (server) {
			// the server can't answer yet: the request waits off the UI thread, the screen goes on
			s.findViewById(R.id.ib_submit).performClick();
			idle();
			// The progress dialog stays up while the request waits, which shows the UI thread was
			// not blocked.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// Leaving the block lets the handler run; the toast then appears after the reply.
		waitForToast("您的建议已经提交，感谢您的关注");
		// The server joins title, content, phone and e-mail with tabs; the space inside the
		// content survives the form encoding and the decoding.
		assertEquals("内容需求\t多播 新闻\t13800000000\ta@b.example\n", read("feedback.txt"));

		server.stop();
		server = null;
		((EditText) s.findViewById(R.id.et_suggest_content)).setText("再提");
		s.findViewById(R.id.ib_submit).performClick();
		waitForToast("网络连接异常");
	}

	@Test
	public void searchLoadsTheSearchAddressWithTheKeyword() {
		Main_EActivity more = Robolectric.buildActivity(Main_EActivity.class).setup().get();
		more.findViewById(R.id.more_sercah).performClick();
		SerachActivity search = Robolectric.buildActivity(SerachActivity.class, nextActivity(more)).setup().get();
		WebView web = (WebView) search.findViewById(R.id.search_webview);
		search.findViewById(R.id.btn_search).performClick();
		// An empty keyword gives a toast and loads nothing, as the null last URL confirms.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getLastLoadedUrl());
		((EditText) search.findViewById(R.id.et_search)).setText("新闻 联播");
		search.findViewById(R.id.btn_search).performClick();
		// The keyword is URL-encoded as UTF-8 with the space as '+': "新闻" becomes
		// %E6%96%B0%E9%97%BB, the space becomes +, and "联播" becomes %E8%81%94%E6%92%AD, appended
		// to AppConstants.SouSuo.
		assertEquals(AppConstants.SouSuo + "%E6%96%B0%E9%97%BB+%E8%81%94%E6%92%AD", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void setupSavesTheChosenQualitiesAndTheListTimeKeepsTheLoginAndTheRecorderTakesTheRate() throws Exception {
		// One user in the server's users.txt format: name, password and e-mail separated by tabs.
		Files.write(new File(data, "users.txt").toPath(), "lihua\tpw1\tlihua@mail.cn\n".getBytes(StandardCharsets.UTF_8));
		// Cleared so that the list handed to LoginRegistrationTest.waitForReply starts empty
		// before this login.
		ThreadService.allActivity.clear();
		LoginRegistrationTest.login(new Intent(), "lihua", "pw1");
		Robolectric.buildActivity(Main_AActivity.class).setup();
		LoginRegistrationTest.waitForReply(ThreadService.allActivity);
		File list = new File(Environment.getExternalStorageDirectory(), "jwzt/program/programList.xml");
		// Polls for at most 200 × 50 ms, about 10 s, until the program list has been written.
		for (int i = 0; i < 200 && list.length() == 0; i++) {
			Thread.sleep(50);
		}

		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// radio0, radio_rate_1 and radio_pic_0 must be saved as "标清", "500 K" and "低清", as the
		// assertions below show.
		setup.findViewById(R.id.radio0).performClick();
		setup.findViewById(R.id.radio_rate_1).performClick();
		setup.findViewById(R.id.radio_pic_0).performClick();
		setup.findViewById(R.id.send).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences saved = app.getSharedPreferences(SetupActivity.PREFERENCES_NAME, 0);
		assertEquals("标清", saved.getString("videoSize", null));
		assertEquals("500 K", saved.getString("videoCode", null));
		assertEquals("低清", saved.getString("savepic", null));
		// The saved time must be the list file's modification time in yyyy-MM-dd HH:mm:ss form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(list.lastModified())),
				saved.getString("time", null));
		assertEquals("lihua", saved.getString("user_name", null));
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("当前用户：lihua", ((TextView) account.findViewById(R.id.account_name)).getText().toString());

		// A new SetupActivity must restore the saved choices, and radio1 must stay unchecked next
		// to radio0.
		SetupActivity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
		for (int id : new int[] { R.id.radio0, R.id.radio_rate_1, R.id.radio_pic_0 }) {
			assertTrue(((RadioButton) again.findViewById(id)).isChecked());
		}
		assertFalse(((RadioButton) again.findViewById(R.id.radio1)).isChecked());

		Main_EReporterActicity reporter = Robolectric.buildActivity(Main_EReporterActicity.class).setup().get();
		reporter.findViewById(R.id.reporter_record).performClick();
		CameraTranscribeTest camera = Robolectric.buildActivity(CameraTranscribeTest.class, nextActivity(reporter))
				.setup().get();
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface)).getHolder();
		// The fake surface holder only keeps the callbacks, so the test calls surfaceCreated on
		// each one itself before recording starts.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) camera.findViewById(R.id.surface))
				.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		camera.findViewById(R.id.start).performClick();
		// mediaRecorder is private, so it is read by reflection.
		Field recorder = CameraTranscribeTest.class.getDeclaredField("mediaRecorder");
		recorder.setAccessible(true);
		// The "500 K" rate chosen above must reach the recorder as 500 × 1000 = 500000 bits per
		// second.
		assertEquals(500000, shadowOf((MediaRecorder) recorder.get(camera)).getVideoEncodingBitRate());
	}

	@Test
	public void playerPlaysTheGivenUrlAndBackAsksBeforeLeaving() {
		// The trailing \r\n must be stripped before the address reaches the VideoView.
		RtspActivity player = Robolectric.buildActivity(RtspActivity.class,
				new Intent().putExtra("playUrl", "rtsp://video.example/live\r\n")).setup().get();
		assertEquals("rtsp://video.example/live",
				shadowOf((VideoView) player.findViewById(R.id.rtsp_player)).getVideoURIString());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出播放?", shadowOf(ask).getMessage());
		// Back only asks; the screen keeps playing until the question is answered.
		assertFalse(player.isFinishing());
		// The neutral button is the one that leaves here, and idle() lets its handler finish the
		// screen.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(player.isFinishing());
	}

	/**
	 * Removes and returns the oldest intent the screen started that no earlier call has returned,
	 * or null when there is none.
	 */
	private Intent nextActivity(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * A file this test's server wrote, decoded as UTF-8; a missing file throws and fails the test.
	 */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Runs every task waiting on the main looper, such as the posted results of background
	 * requests.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Alternates idle() and a 50 ms sleep up to 200 times, about 10 s; the final assertEquals then
	 * fails with the last toast shown if the expected text never appeared.
	 */
	static void waitForToast(String text) throws InterruptedException {
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
