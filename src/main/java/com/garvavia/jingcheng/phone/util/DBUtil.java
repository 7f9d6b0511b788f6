package com.garvavia.jingcheng.phone.util;

import android.content.Context;

import com.garvavia.jingcheng.phone.been.FileState;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录数据库
 */
public class DBUtil {

	public DBUtil(Context context) {
	}

	public List<FileState> getFileState() {
		return new ArrayList<FileState>();
	}

	public void updateFileDownState(List<FileState> list) {
	}
}
