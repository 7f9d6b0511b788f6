package com.garvavia.jingcheng.phone.util;

import java.io.File;
import java.util.List;

/**
 * 文件打包与删除
 */
public class FileUtil {

	public static File packageFile(String name, String folder, List<String> paths) {
		return new File(folder, name + ".zip");
	}

	public static void delFile1(String path) {
	}
}
