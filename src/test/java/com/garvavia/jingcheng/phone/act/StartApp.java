/*
 * Finds the launcher the way a device does, by querying the package's MAIN and LAUNCHER
 * activities, then builds the first match and treats it as a TabActivity. Each tab's screen is
 * built on its own from the intent its spec carries, rather than inside the host. What a screen
 * shows first is read from its web view's last loaded URL, or else from the text of each list row.
 * The home tab is laid out and drawn at a fixed size, which the native graphics mode turns into
 * real pixels.
 */
package com.garvavia.jingcheng.phone.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as a device would: the launcher activity from the manifest, then
 * each tab's screen from its content intent. Prints what each tab shows first and writes a PNG of
 * the home tab to target/home-tab.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first matching activity and throws if the manifest declares none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The cast fails unless the launcher is a TabActivity, which getTabHost needs.
		TabActivity started = (TabActivity) Robolectric.buildActivity(cls, main).setup().get();
		System.out.println("Started " + cls.getSimpleName() + ": " + started.getString(R.string.app_name));
		String[] tags = { AppConstants.INDEX_ACTIVITY, AppConstants.TYPE_ACTIVITY, AppConstants.RANK_ACTIVITY,
				AppConstants.LOCAL_MANAGER_ACTIVITY, AppConstants.MORE_ACTIVITY };
		for (String tag : tags) {
			TabHost.TabSpec spec = shadowOf(started.getTabHost()).getSpecByTag(tag);
			Intent content = shadowOf(spec).getContentAsIntent();
			// Each screen is built separately from its content intent, so it runs as its own
			// activity and not embedded in the host.
			Activity screen = Robolectric.buildActivity(
					Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
			System.out.println("Tab " + shadowOf(spec).getIndicatorLabel() + " -> "
					+ screen.getClass().getSimpleName() + ": " + firstShown(screen));
			if (tag.equals(AppConstants.INDEX_ACTIVITY)) {
				screenshot(screen, new File("target/home-tab.png"));
			}
		}
	}

	private static String firstShown(Activity screen) {
		// Screens with a web view with id mywebview report the URL it last loaded; any other
		// screen is read through its mylistView.
		View web = screen.findViewById(R.id.mywebview);
		if (web != null) {
			return shadowOf((WebView) web).getLastLoadedUrl();
		}
		ListAdapter entries = ((ListView) screen.findViewById(R.id.mylistView)).getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < entries.getCount(); i++) {
			// A null convertView and parent give each row a fresh view, and the textView1 texts
			// are joined with commas.
			View row = entries.getView(i, null, null);
			shown.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.textView1)).getText());
		}
		return shown.toString();
	}

	private static void screenshot(Activity screen, File png) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// Measuring with EXACTLY at 480 by 800 and then laying out at the same bounds gives the
		// view a real size; skipped, it would draw at zero size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// The bitmap matches the laid-out bounds, and ARGB_8888 keeps full colour and alpha.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Home tab drawn to " + png.getAbsolutePath());
	}
}
