/*
 * Exercises offline downloads end to end against a local MobileServer that serves files from a
 * temporary folder. UIDownloadService writes each file under external storage and records its
 * progress in the rows that DBUtil reads, and Main_EOneActivity lists those rows with sizes and a
 * progress bar. The service is driven by hand: intents the app passes to startService are only
 * recorded, so deliverStarted pulls each one and calls onStartCommand with a rising start id.
 * Downloads finish on other threads, so tests poll the recorded size while idling the main looper,
 * and read list rows only after populateItems has laid them out.
 */
package com.garvavia.jingcheng.phone.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.jingcheng.phone.been.FileState;
import com.garvavia.jingcheng.phone.service.UIDownloadService;
import com.garvavia.jingcheng.phone.util.DBUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MobileServer;

@RunWith(RobolectricTestRunner.class)
public class Main_EOneActivityTest {
	/**
	 * Base of every download URL; recorded() finds a database row by this prefix plus the file
	 * name.
	 */
	private static final String FILES = "http://video.station.example:8787/files/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private MobileServer server;
	private ServiceController<UIDownloadService> service;
	/**
	 * Start id for onStartCommand; it is incremented before each delivery, so ids run 1, 2, 3 and
	 * so on within a test.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder();
		new File(data, "files").mkdirs();
		// Each test gets a fresh server on port 8787 rooted at its own temporary folder, and
		// tearDown stops it.
		server = new MobileServer(new InetSocketAddress(InetAddress.getByName("video.station.example"), 8787), data).start();
		// Only create() runs here; every command reaches the service through deliver, not through
		// the controller.
		service = Robolectric.buildService(UIDownloadService.class).create();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void pageDownloadFetchesTheFileWholeListsItCompleteAndATapPlaysIt() throws Exception {
		// 3 << 19 is 1,572,864 bytes, which is 1.5 × 1,048,576, so both size columns must read
		// 1.50.
		byte[] bytes = serve("news.mp4", 3 << 19);
		// The download is requested from the home tab's screen, which shows a confirmation dialog;
		// its positive button has to be clicked before anything goes to the service.
		Robolectric.buildActivity(Main_AActivity.class).setup().get().download(FILES + "news.mp4", "news.mp4");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work run, so the startService intent is recorded before
		// deliverStarted pulls it.
		idle();
		deliverStarted();
		awaitRecorded("news.mp4", bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(local("news.mp4").toPath()));

		Main_EOneActivity manager = Robolectric.buildActivity(Main_EOneActivity.class).setup().get();
		ListView rows = rows(manager);
		assertEquals("1.50", text(rows, 0, R.id.scalesize));
		assertEquals("1.50", text(rows, 0, R.id.totalsize));
		ProgressBar bar = (ProgressBar) rows.getChildAt(0).findViewById(R.id.downloadBar);
		// The bar's max and progress are counted in bytes, and both equal the file size once the
		// download is complete.
		assertEquals(bytes.length, bar.getMax());
		assertEquals(bytes.length, bar.getProgress());
		// Tapping a complete row must start RtspActivity with the local file path as playUrl, not
		// the server URL.
		shadowOf(rows).performItemClick(0);
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(RtspActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(local("news.mp4").getPath(), play.getStringExtra("playUrl"));
	}

	@Test
	public void aTapPausesAnUnfinishedDownloadAndASecondResumesItFromWhereItStopped() throws Exception {
		// 8 << 20 is 8 MiB, large enough that the download is still running when the tap arrives.
		byte[] bytes = serve("long.mp4", 8 << 20);
		ActivityController<Main_EOneActivity> manager = Robolectric.buildActivity(Main_EOneActivity.class).setup();
		startDown("long.mp4");
		// Spins for up to ten seconds until the local file has its first bytes, so a record exists
		// when the page is re-entered.
		for (long end = System.currentTimeMillis() + 10000; local("long.mp4").length() == 0 && System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		// 重新进入页面读出记录，不等排版就点，趁它还在下载
		manager.pause().resume();
		((ListView) manager.get().findViewById(R.id.downLV)).performItemClick(null, 0, 0);
		// The tap asks the service to pause through startService, and delivering that intent is
		// what stops the running transfer.
		deliverStarted();
		for (int i = 0; i < 200 && recorded("long.mp4") <= 0; i++) {
			Thread.sleep(50);
		}
		// The recorded size at the pause must lie strictly between zero and the full size. Three
		// hundred milliseconds later the local file must still hold exactly that many bytes, which
		// shows that writing stopped and that the record matches the file.
		int paused = recorded("long.mp4");
		assertTrue(paused + " of " + bytes.length, paused > 0 && paused < bytes.length);
		Thread.sleep(300);
		assertEquals(paused, local("long.mp4").length());

		// 已下载的部分在服务器上换成 0：从头重下就不会与原文件一致
		RandomAccessFile served = new RandomAccessFile(new File(data, "files/long.mp4"), "rw");
		// new byte[paused] is all zeros and overwrites exactly the bytes already fetched.
		served.write(new byte[paused]);
		served.close();
		idle();
		// The second tap uses a laid-out row and must resume; the finished file equals the
		// original only if no zeroed byte is fetched again.
		shadowOf(rows(manager.get())).performItemClick(0);
		deliverStarted();
		awaitRecorded("long.mp4", bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(local("long.mp4").toPath()));
	}

	@Test
	public void twoDownloadsAreListedSideBySideAndDeletingOneDropsRowRecordAndFile() throws Exception {
		// 1 << 19 is 512 KiB and 1 << 20 is 1 MiB, so the second row's total reads 1.00.
		serve("a.mp4", 1 << 19);
		serve("b.mp4", 1 << 20);
		// Both start commands are delivered before waiting on either, so both downloads are
		// started before the first one is awaited.
		startDown("a.mp4");
		startDown("b.mp4");
		awaitRecorded("a.mp4", 1 << 19);
		awaitRecorded("b.mp4", 1 << 20);
		ActivityController<Main_EOneActivity> manager = Robolectric.buildActivity(Main_EOneActivity.class).setup();
		ListView rows = rows(manager.get());
		assertEquals(2, rows.getAdapter().getCount());
		// Rows appear in the order the downloads were started.
		assertEquals("a.mp4", text(rows, 0, R.id.downName));
		assertEquals("b.mp4", text(rows, 1, R.id.downName));
		assertEquals("1.00", text(rows, 1, R.id.totalsize));

		// The long-press listener is called directly; item 0 of the dialog it opens is the delete
		// choice.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting also sends an intent through startService, and that intent is delivered to the
		// service as well.
		deliverStarted();
		assertEquals(1, rows.getAdapter().getCount());
		assertFalse(local("a.mp4").exists());
		// -1 is what recorded returns when no row has this URL, so the database record is gone.
		assertEquals(-1, recorded("a.mp4"));
		// The page is destroyed and a new one built, which shows that the deletion persisted and
		// did not just leave the adapter.
		manager.pause().stop().destroy();
		rows = rows(Robolectric.buildActivity(Main_EOneActivity.class).setup().get());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("b.mp4", text(rows, 0, R.id.downName));
	}

	private byte[] serve(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding Random with the size makes the content repeatable for a given size; two files in
		// one test differ because their sizes differ.
		new Random(size).nextBytes(bytes);
		Files.write(new File(data, "files/" + name).toPath(), bytes);
		return bytes;
	}

	private void startDown(String name) {
		deliver(new Intent().putExtra("flag", "startDown").putExtra("path", FILES + name).putExtra("title", name));
	}

	// 应用 startService 的意图交给服务
	private void deliverStarted() {
		deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private void deliver(Intent intent) {
		service.get().onStartCommand(intent, 0, ++startId);
	}

	private void awaitRecorded(String name, int size) throws InterruptedException {
		// Polls at most 200 times at 50 ms each, about ten seconds, idling the looper each round
		// so progress posted to the main thread is handled; the final idle flushes work posted
		// after completion.
		for (int i = 0; i < 200 && recorded(name) != size; i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(size, recorded(name));
		idle();
	}

	private int recorded(String name) {
		// Reads the rows fresh from the database on every call and returns the completed size of
		// the first row whose URL matches.
		for (FileState fileState : new DBUtil(RuntimeEnvironment.getApplication()).getFileState()) {
			if (fileState.getUrl().equals(FILES + name)) {
				return fileState.getCompleteSize();
			}
		}
		return -1;
	}

	private static File local(String name) {
		return new File(Environment.getExternalStorageDirectory(), "SZNEWS/OffLine/" + name);
	}

	private static ListView rows(Main_EOneActivity manager) {
		ListView rows = (ListView) manager.findViewById(R.id.downLV);
		// populateItems creates and lays out the child views, without which getChildAt would
		// return null.
		shadowOf(rows).populateItems();
		return rows;
	}

	private static String text(ListView rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
