/*
 * Builds the main tab screen: five tabs, each hosting its own activity through an Intent, with the
 * tab at AppConstants.INDEX_ACTIVITY_INDEX selected first. It also starts NetWorkMonitorService,
 * so the connectivity receiver stays registered while the app runs.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.garvavia.jingcheng.phone.service.NetWorkMonitorService;

/**
 * 主界面：五个标签页，并启动网络监听服务
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		addTab(tabHost, AppConstants.INDEX_ACTIVITY, "首页", Main_AActivity.class);
		addTab(tabHost, AppConstants.TYPE_ACTIVITY, "直播", Main_BActivity.class);
		addTab(tabHost, AppConstants.RANK_ACTIVITY, "点播", Main_CActivity.class);
		addTab(tabHost, AppConstants.LOCAL_MANAGER_ACTIVITY, "拍拍", Main_PaiActivity.class);
		addTab(tabHost, AppConstants.MORE_ACTIVITY, "更多", Main_EActivity.class);
		tabHost.setCurrentTab(AppConstants.INDEX_ACTIVITY_INDEX);
		startService(new Intent(this, NetWorkMonitorService.class));
	}

	/**
	 * The tag identifies the tab and the Intent is the activity that TabActivity runs as its
	 * content.
	 */
	private void addTab(TabHost tabHost, String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label)
				.setContent(new Intent(this, cls)));
	}
}
