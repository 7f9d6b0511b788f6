/*
 * Reacts to each broadcast it receives by checking the Wi-Fi and mobile network states and showing
 * a long Toast for each one that is CONNECTED, so both can appear, or a disconnected Toast when
 * neither is.
 */
package com.garvavia.jingcheng.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays 1 unless either network type is found CONNECTED; a 1 left at the end selects the
		// disconnected message.
		int flag = 1;
		ConnectivityManager myConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a Wi-Fi or a mobile radio has no NetworkInfo for that type.
		NetworkInfo wifi = myConnectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		if (wifi != null && NetworkInfo.State.CONNECTED == wifi.getState()) {
			flag = 0;
			Toast.makeText(context, "您目前采用的是WIFI连接！", Toast.LENGTH_LONG).show();
		}
		NetworkInfo mobile = myConnectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && NetworkInfo.State.CONNECTED == mobile.getState()) {
			flag = 0;
			Toast.makeText(context, "您目前采用的是2G/3G连接！", Toast.LENGTH_LONG)
					.show();
		}
		if (flag == 1) {
			Toast.makeText(context, "网络已断开", Toast.LENGTH_LONG).show();
		}
	}
	//分别查询WIFI网络和3G网络的连接状态
}
