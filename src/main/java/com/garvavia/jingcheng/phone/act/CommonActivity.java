package com.garvavia.jingcheng.phone.act;

import com.garvavia.jingcheng.phone.been.RSSBean;

import java.io.File;

public class CommonActivity {

	public static RSSBean getCaoGaoMsg(File file) {
		return null;
	}
}
