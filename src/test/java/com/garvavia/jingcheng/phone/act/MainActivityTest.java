/*
 * Drives the app's launcher, its network monitor service and several screens under Robolectric,
 * checking wiring that is visible from outside. It covers which screen the manifest launches and
 * which screen each tab hosts, which toast follows each connectivity broadcast, and which screen
 * each row of the more list opens. It also checks that every declared activity can be set up and
 * what the share button hands to the system chooser. Each test builds its components with
 * Robolectric controllers and reads results back through shadows. Broadcasts and posted work only
 * run once the main looper is idled, so every assertion on a toast follows an idle call.
 */
package com.garvavia.jingcheng.phone.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.garvavia.jingcheng.phone.been.RSSBean;
import com.garvavia.jingcheng.phone.service.NetWorkMonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The Robolectric application; its package manager answers from the app's manifest, so the
	 * tests use it to find the launcher and the declared activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherAddsTheFiveTabsInIndexOrderAndStartsTheNetworkMonitor() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the launcher intent resolves to MainActivity before any tab is examined, so
		// a manifest change fails here rather than inside the tab loop.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the tabs and the service
		// started during startup are in place before the assertions run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		TabHost tabHost = main.getTabHost();
		// Tags and screens are parallel arrays: the tab found by tags[i] must carry an intent for
		// screens[i], so the two arrays have to be edited together.
		String[] tags = { AppConstants.INDEX_ACTIVITY, AppConstants.TYPE_ACTIVITY, AppConstants.RANK_ACTIVITY,
				AppConstants.LOCAL_MANAGER_ACTIVITY, AppConstants.MORE_ACTIVITY };
		Class<?>[] screens = { Main_AActivity.class, Main_BActivity.class, Main_CActivity.class,
				Main_PaiActivity.class, Main_EActivity.class };
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tags[i]);
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// getNextStartedService removes and returns the oldest recorded startService intent, so
		// the monitor must be the first service started during launch.
		assertEquals(NetWorkMonitorService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void networkMonitorToastsEachConnectivityChangeWhileItRuns() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
		// Only create() runs on the service, so whatever reacts to connectivity broadcasts is set
		// up there; the onDestroy call at the end is what must stop it.
		NetWorkMonitorService service = Robolectric.buildService(NetWorkMonitorService.class).create().get();
		// First state: Wi-Fi connected and mobile disconnected, which must produce the Wi-Fi
		// toast.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered through the main looper, so no toast exists until the looper
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您目前采用的是WIFI连接！", ShadowToast.getTextOfLatestToast());

		// a Wi-Fi-only device has no mobile network at all
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Clearing the toast record makes the next assertion prove that a fresh Wi-Fi toast
		// appeared, rather than reading the earlier one again.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您目前采用的是WIFI连接！", ShadowToast.getTextOfLatestToast());

		// With Wi-Fi now disconnected and no mobile network at all, no connection is up, and the
		// network-disconnected text is expected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());

		// After onDestroy, a broadcast must produce no toast, so teardown has to stop the service
		// listening.
		service.onDestroy();
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void moreEntriesOpenTheirScreens() {
		Main_EActivity more = Robolectric.buildActivity(Main_EActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.mylistView);
		Class<?>[] screens = { AccountActivity.class, Main_ForumActivity.class, Main_ETwoActivity.class,
				Main_CollActivity.class, SetupActivity.class, Main_AboutUsActivity.class, SuggestionActivity.class };
		// The adapter count must equal the number of expected screens, so adding or removing a row
		// in the more list means editing this array.
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each row view is built fresh from the adapter with no convertView, and the click
			// goes to the view with id layout inside it, because that view carries the click
			// listener that starts the screen.
			list.getAdapter().getView(i, null, list).findViewById(R.id.layout).performClick();
			Intent next = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each opened screen is also set up with the exact intent it was sent, so a screen
			// that cannot start from that intent fails the test.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
		}
	}

	@Test
	public void everyScreenOpens() throws Exception {
		// GET_ACTIVITIES fills the activities array from the manifest. The expected count of 25
		// pins how many activities are declared, so adding or removing one means changing that
		// number.
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		RSSBean news = new RSSBean();
		news.setTitle("标题");
		news.setAuthor("记者");
		news.setContent("正文");
		news.setDatetime("2026-12-16 10:00:00");
		assertEquals(25, activities.length);
		for (ActivityInfo info : activities) {
			Intent intent = new Intent()
					.putExtra("playUrl", "http://video.example:8787/files/a.mp4")
					.putExtra("COMMENT_URL", "http://video.example:8787/comment")
					.putExtra("url", "http://mobile.station.example/comment.shtml");
			// Only NewsBrowseActivity receives the RSSBean, under the key bean; every other screen
			// gets just the URL extras.
			if (info.name.equals(NewsBrowseActivity.class.getName())) {
				intent.putExtra("bean", news);
			}
			// The manifest name is loaded and narrowed with asSubclass, which throws
			// ClassCastException for a declared name that is not an Activity.
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
					.setup().get();
			assertNotNull(info.name, activity.getWindow().getDecorView());
		}
	}

	@Test
	public void shareToSinaOffersTheShareTextInTheChooser() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("data", "新闻联播")).setup().get();
		share.findViewById(R.id.btn_share_xinlang).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the shared text is read from
		// that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The data extra must appear wrapped in 《》 title marks inside the shared text.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("《新闻联播》"));
		// After handing off to the chooser, the share screen must be finishing.
		assertTrue(share.isFinishing());
	}
}
