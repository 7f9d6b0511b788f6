/*
 * Zips a list of files into one archive, and deletes files by path.
 */
package com.garvavia.jingcheng.phone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件打包与删除
 */
public class FileUtil {

	/**
	 * 把列出的文件打包成 folder/name.zip，条目以文件名命名；打包失败时删除不完整的包
	 */
	public static File packageFile(String name, String folder, List<String> paths) {
		// Entries keep only the file name, so two paths with the same name give a duplicate entry;
		// ZipOutputStream then throws ZipException, and the archive is deleted below.
		File zip = new File(folder, name + ".zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			byte[] buffer = new byte[4096];
			for (String path : paths) {
				File file = new File(path);
				out.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			zip.delete();
		}
		return zip;
	}

	/** 删除文件 */
	public static void delFile1(String path) {
		// The result of delete is ignored, so a missing file or a failed delete goes unreported.
		new File(path).delete();
	}
}
