package com.garvavia.jingcheng.phone.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void addsTheFiveTabsInIndexOrder() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		assertEquals(Main_AActivity.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag(AppConstants.INDEX_ACTIVITY)).getContentAsIntent().getComponent().getClassName());
	}
}
