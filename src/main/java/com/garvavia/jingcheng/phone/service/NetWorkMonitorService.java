/*
 * Keeps a connectivity receiver registered for as long as the service exists. It registers in
 * onCreate and unregisters in onDestroy, so the registration does not outlive the service. Nothing
 * binds to it, so onBind returns null.
 */
package com.garvavia.jingcheng.phone.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.garvavia.jingcheng.phone.receiver.NetWorkStateReceiver;

/**
 * 网络监听服务：运行期间注册 NetWorkStateReceiver，网络变化时提示
 */
public class NetWorkMonitorService extends Service {
	private NetWorkStateReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// CONNECTIVITY_ACTION broadcasts reach this receiver only between onCreate and onDestroy.
		receiver = new NetWorkStateReceiver();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
