package com.garvavia.jingcheng.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务
 */
public class UIDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
