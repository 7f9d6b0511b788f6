/*
 * Covers the reporter flow from writing a report to its upload. Main_EReporterActicity takes a
 * title, text and media files, and submitting opens Main_FileManagerActivity. That screen starts
 * MainService, which packs each task into a zip and sends it to a MobileServer that stores it
 * under upload in a temporary folder. MainService keeps its tasks in the static allTask list next
 * to a static timer, so both are reset before each test. Progress is read from the state text of
 * the first row, polled while the main looper idles, and the zip on the server is compared byte
 * for byte with the local one. Holding the server's monitor keeps an upload waiting while a test
 * sets the stage, and entering allTask's monitor waits until an attempt has ended.
 */
package com.garvavia.jingcheng.phone.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garvavia.jingcheng.phone.been.RSSBean;
import com.garvavia.jingcheng.phone.been.TaskInfo;
import com.garvavia.jingcheng.phone.service.MainService;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.MobileServer;

@RunWith(RobolectricTestRunner.class)
public class Main_EReporterActicityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private MobileServer server;

	@Before
	public void resetQueue() {
		// allTask and the timer are static and outlive a test, so without this reset a task left
		// over from an earlier test could sit at index 0.
		MainService.allTask.clear();
		MainService.stopTimer();
	}

	@After
	public void stopServer() {
		// Some tests never start a server, and one starts it only partway through.
		if (server != null) server.stop();
	}

	private void startServer() throws Exception {
		// The server is rooted at the temporary folder, so uploads land in its upload subfolder.
		server = new MobileServer(new InetSocketAddress(InetAddress.getByName("upload.example"), 8787), data.getRoot()).start();
	}

	private static File media(String name) {
		return new File(Environment.getExternalStorageDirectory(), "JWZT/Video/" + name);
	}

	/** Opens the reporter holding the given new media, writes title and text, submits, and opens the upload screen it starts. */
	private Main_FileManagerActivity submit(String title, String... names) throws Exception {
		// Each name gets 200 KiB of bytes seeded by the name's hash, so the same name always
		// yields the same content. The file is written under JWZT/Video on external storage, and
		// its path is added to the bean's list, which is how the reporter receives media.
		RSSBean bean = new RSSBean();
		for (String name : names) {
			byte[] bytes = new byte[200 * 1024];
			new Random(name.hashCode()).nextBytes(bytes);
			media(name).getParentFile().mkdirs();
			Files.write(media(name).toPath(), bytes);
			bean.getList().add(media(name).getPath());
		}
		Main_EReporterActicity reporter = Robolectric.buildActivity(Main_EReporterActicity.class,
				new Intent().putExtra("bean", bean)).setup().get();
		((EditText) reporter.findViewById(R.id.reporter_title)).setText(title);
		((EditText) reporter.findViewById(R.id.reporter_content)).setText(title + "的内容");
		// Submitting starts the upload screen, which is then built from the exact intent the
		// reporter sent.
		reporter.findViewById(R.id.reporter_submit).performClick();
		return Robolectric.buildActivity(Main_FileManagerActivity.class, shadowOf(reporter).getNextStartedActivity())
				.setup().get();
	}

	/** Runs the upload service the upload screen asked for. */
	private void runUpload() {
		Intent started = shadowOf(app).getNextStartedService();
		// The upload screen must have asked for MainService. The service is then built from that
		// same intent and given a single start command with id 1.
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String state(Main_FileManagerActivity manager) {
		ListView lv = (ListView) manager.findViewById(R.id.lv);
		// Only row 0 is read, built fresh from the adapter, so these helpers assume the task under
		// test is the first one.
		return ((TextView) manager.adapter.getView(0, null, lv).findViewById(R.id.stateTv)).getText().toString();
	}

	private static void waitFor(Main_FileManagerActivity manager, String state) throws InterruptedException {
		// Polls at most 200 times at 50 ms, idling the looper each time so state changes posted
		// from the upload thread reach the row.
		for (int i = 0; i < 200 && !state.equals(state(manager)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(state, state(manager));
	}

	private static void tap(Main_FileManagerActivity manager) {
		ListView lv = (ListView) manager.findViewById(R.id.lv);
		// The click goes straight to the ListView with no child view, and the idle lets the
		// effects of the tap run.
		lv.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] onServer(TaskInfo task) throws Exception {
		// The server keeps each upload as upload/ plus the task name plus .zip under its root.
		return Files.readAllBytes(new File(data.getRoot(), "upload/" + task.getTask_name() + ".zip").toPath());
	}

	private static byte[] local(TaskInfo task) throws Exception {
		return Files.readAllBytes(new File(task.getTask_path()).toPath());
	}

	@Test
	public void submittedReportReachesTheServerAsOneWholeZipAndOpensInNewsBrowse() throws Exception {
		startServer();
		// The user name saved in the jwztcontrol preferences must later appear as the author on
		// the news page.
		app.getSharedPreferences("jwztcontrol", 0).edit().putString("user_name", "记者甲").commit();
		Main_FileManagerActivity manager = submit("暴雨", "a.jpg", "b.mp4");
		TaskInfo task = MainService.allTask.get(0);
		runUpload();
		waitFor(manager, "上传完成");

		assertArrayEquals(local(task), onServer(task));
		// The zip holds a copy of the task's data XML, named with -copy before .xml. That entry is
		// compared with the copy, and every other entry with the media file of the same name.
		File copy = new File(task.getDataXmlPath().replace(".xml", "-copy.xml"));
		ZipFile zip = new ZipFile(new File(data.getRoot(), "upload/" + task.getTask_name() + ".zip"));
		List<String> names = new ArrayList<String>();
		for (ZipEntry entry : Collections.list(zip.entries())) {
			names.add(entry.getName());
			File source = entry.getName().equals(copy.getName()) ? copy : media(entry.getName());
			assertArrayEquals(Files.readAllBytes(source.toPath()), zip.getInputStream(entry).readAllBytes());
		}
		zip.close();
		// Entries must appear with the media in the order given, followed by the XML copy last.
		assertEquals(Arrays.asList("a.jpg", "b.mp4", copy.getName()), names);

		// Tapping a finished task opens NewsBrowseActivity, which must show the title, author and
		// text and add one child to the linear layout for each of the two media files.
		tap(manager);
		NewsBrowseActivity news = Robolectric.buildActivity(NewsBrowseActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		assertEquals("暴雨", text(news, R.id.newsTitle));
		assertEquals("记者甲", text(news, R.id.newsAuthor));
		assertEquals("暴雨的内容", text(news, R.id.newsText).trim());
		assertEquals(2, ((LinearLayout) news.findViewById(R.id.linear)).getChildCount());
	}

	@Test
	public void uploadSendsOnlyWhatTheServerLacks() throws Exception {
		startServer();
		Main_FileManagerActivity manager = submit("断点", "c.mp4");
		TaskInfo task = MainService.allTask.get(0);
		synchronized (server) {
			// packed and waiting for the breakpoint: the server already holds the zip's first bytes
			runUpload();
			waitFor(manager, "正在上传...");
			new File(data.getRoot(), "upload").mkdirs();
			// While the upload is held, the server is given the first 5000 bytes of the local zip,
			// and the upload must still end with the whole zip.
			Files.write(new File(data.getRoot(), "upload/" + task.getTask_name() + ".zip").toPath(),
					Arrays.copyOf(local(task), 5000));
		}
		waitFor(manager, "上传完成");
		assertArrayEquals(local(task), onServer(task));
	}

	@Test
	public void unreachableServerFailsTheTaskAndATapOnceItIsBackFinishesIt() throws Exception {
		// No server is running yet, so the first attempt cannot connect and must end failed.
		Main_FileManagerActivity manager = submit("断网", "d.mp4");
		TaskInfo task = MainService.allTask.get(0);
		runUpload();
		waitFor(manager, "上传失败，请重新上传");
		synchronized (MainService.allTask) {
			// the attempt has ended
		}
		// Starting the server and tapping the failed row queue a retry, which the second runUpload
		// carries out.
		startServer();
		tap(manager);
		runUpload();
		waitFor(manager, "上传完成");
		assertArrayEquals(local(task), onServer(task));
	}

	@Test
	public void tapPausesAnUploadingTaskAndASecondTapResumesIt() throws Exception {
		startServer();
		Main_FileManagerActivity manager = submit("暂停", "e.mp4");
		TaskInfo task = MainService.allTask.get(0);
		synchronized (server) {
			runUpload();
			waitFor(manager, "正在上传...");
			// The tap comes while the upload is still held, so the pause is requested before the
			// transfer can finish.
			tap(manager);
		}
		synchronized (MainService.allTask) {
			// the paused attempt has ended
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂停", state(manager));
		// A paused upload leaves the server with fewer bytes than the local zip.
		assertTrue(onServer(task).length < local(task).length);

		// A second tap resumes, and a new start of the service is needed to complete the transfer.
		tap(manager);
		runUpload();
		waitFor(manager, "上传完成");
		assertArrayEquals(local(task), onServer(task));
	}

	@Test
	public void reportWhoseMediaIsGoneSaysSoAndLeavesTheQueue() throws Exception {
		startServer();
		submit("丢失", "i.mp4");
		// The media is deleted after submitting but before the service runs, so the service finds
		// it missing, shows the toast and drops the task.
		media("i.mp4").delete();
		runUpload();
		StationPagesTest.waitForToast("所要上传的文件不存在（路径更改 或者 已经删除）...");
		assertTrue(MainService.allTask.isEmpty());
	}

	@Test
	public void uploadTheServerCannotCompleteEndsFailed() throws Exception {
		startServer();
		Main_FileManagerActivity manager = submit("残包", "j.mp4");
		TaskInfo task = MainService.allTask.get(0);
		// the server holds bytes that aren't the zip's, so the upload ends in no whole zip
		new File(data.getRoot(), "upload").mkdirs();
		Files.write(new File(data.getRoot(), "upload/" + task.getTask_name() + ".zip").toPath(), new byte[5000]);
		runUpload();
		waitFor(manager, "上传失败，请重新上传");
		synchronized (MainService.allTask) {
			// the attempt has ended
		}
		// Idling after the attempt has ended shows that the failed state stays and is not
		// overwritten by later posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上传失败，请重新上传", state(manager));
	}

	private static List<String> titles(Main_FileManagerActivity manager) {
		List<String> titles = new ArrayList<String>();
		// Titles are read from the adapter's TaskInfo items, so the list order is checked without
		// building any views.
		for (int i = 0; i < manager.adapter.getCount(); i++) {
			titles.add(((TaskInfo) manager.adapter.getItem(i)).getTask_title());
		}
		return titles;
	}

	@Test
	public void deletedTaskStaysGoneAndTheOthersStay() throws Exception {
		submit("甲", "f.jpg");
		Main_FileManagerActivity manager = submit("乙", "g.jpg");
		assertEquals(Arrays.asList("甲", "乙"), titles(manager));
		ListView lv = (ListView) manager.findViewById(R.id.lv);
		// The long-press listener is called with a null view for row 0, and item 0 of the dialog
		// it opens deletes the task.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// A newly built upload screen must list only the remaining task, and a later submission is
		// added after it, so the deletion persisted.
		assertEquals(Arrays.asList("乙"), titles(Robolectric.buildActivity(Main_FileManagerActivity.class).setup().get()));
		assertEquals(Arrays.asList("乙", "丙"), titles(submit("丙", "h.jpg")));
	}

	@Test
	public void emptyTitleIsRefusedAndTheHeaderOpensTheUploadScreenEmpty() {
		Main_EReporterActicity reporter = Robolectric.buildActivity(Main_EReporterActicity.class).setup().get();
		((EditText) reporter.findViewById(R.id.reporter_content)).setText("只有内容");
		// An empty title must be refused with a dialog: no activity starts and no uploading folder
		// is created on external storage.
		reporter.findViewById(R.id.reporter_submit).performClick();
		assertEquals("请输入标题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(reporter).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "JWZT/uploading").exists());

		// The manager header opens the upload screen with no extras at all.
		reporter.findViewById(R.id.manager).performClick();
		Intent manager = shadowOf(reporter).getNextStartedActivity();
		assertEquals(Main_FileManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertNull(manager.getExtras());
	}

	@Test
	public void cameraStartedByTheReporterRecordsAndReturnsWithTheVideo() {
		Main_EReporterActicity reporter = Robolectric.buildActivity(Main_EReporterActicity.class).setup().get();
		((EditText) reporter.findViewById(R.id.reporter_title)).setText("现场");
		// Recording opens CameraTranscribeTest from the intent the reporter sent.
		reporter.findViewById(R.id.reporter_record).performClick();
		CameraTranscribeTest camera = Robolectric.buildActivity(CameraTranscribeTest.class,
				shadowOf(reporter).getNextStartedActivity()).setup().get();
		// The first tap starts recording and the second stops it, which must end with the
		// recording-finished toast.
		camera.findViewById(R.id.start).performClick();
		camera.findViewById(R.id.start).performClick();
		assertEquals("录制结束", ShadowToast.getTextOfLatestToast());

		// The camera screen returns by starting the reporter again; that intent must keep the
		// title and list exactly one new mp4 file that exists.
		Main_EReporterActicity back = Robolectric.buildActivity(Main_EReporterActicity.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		assertEquals("现场", text(back, R.id.reporter_title));
		ListView list = (ListView) back.findViewById(R.id.reporter_list);
		assertEquals(1, list.getAdapter().getCount());
		File video = new File((String) list.getAdapter().getItem(0));
		assertTrue(video.getName().endsWith(".mp4") && video.exists());
	}

	@Test
	public void recordingThatCannotStartSaysSoAndTheNextTapStartsAgain() throws Exception {
		Main_EReporterActicity reporter = Robolectric.buildActivity(Main_EReporterActicity.class).setup().get();
		reporter.findViewById(R.id.reporter_record).performClick();
		CameraTranscribeTest camera = Robolectric.buildActivity(CameraTranscribeTest.class,
				shadowOf(reporter).getNextStartedActivity()).setup().get();
		// Replacing the Video folder with a plain file of the same name stops recording from
		// starting, which must bring up the resolution dialog.
		File videos = media("v.mp4").getParentFile();
		videos.delete();
		videos.createNewFile();
		camera.findViewById(R.id.start).performClick();
		assertEquals("录制失败，不支持该分辨率，请在爆料设置中设置或者使用系统拍摄！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The dialog is cancelled and the folder restored, and the next tap must start recording,
		// confirmed by the recording-started toast.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		videos.delete();
		videos.mkdir();
		camera.findViewById(R.id.start).performClick();
		assertEquals("开始录制", ShadowToast.getTextOfLatestToast());
	}
}
