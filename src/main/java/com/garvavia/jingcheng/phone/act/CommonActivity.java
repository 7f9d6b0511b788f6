/*
 * Reads a saved report XML back into an RSSBean, the reverse of Main_EReporterActicity.writeXml. A
 * pull parser matches elements by tag name wherever they are nested. Each file element appends one
 * path in document order.
 */
package com.garvavia.jingcheng.phone.act;

import android.util.Xml;

import com.garvavia.jingcheng.phone.been.RSSBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;

public class CommonActivity {

	/**
	 * 读取稿件 xml（Main_EReporterActicity 写的 news 元素：title、author、content、datetime 和每个多媒体文件的 file），
	 * 稿件路径为该文件的路径；文件读不了时返回 null
	 */
	public static RSSBean getCaoGaoMsg(File file) {
		// The path is set before parsing, but on any failure the whole bean is dropped and null is
		// returned.
		RSSBean bean = new RSSBean();
		bean.setDataXmlPath(file.getPath());
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Tags other than these five are skipped. A repeated title, author, content or
				// datetime overwrites the earlier one, so the last one wins.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if ("title".equals(name)) {
							bean.setTitle(parser.nextText());
						} else if ("author".equals(name)) {
							bean.setAuthor(parser.nextText());
						} else if ("content".equals(name)) {
							bean.setContent(parser.nextText());
						} else if ("datetime".equals(name)) {
							bean.setDatetime(parser.nextText());
						} else if ("file".equals(name)) {
							bean.getList().add(parser.nextText());
						}
					}
				}
			} finally {
				// Closing in finally releases the stream even when parsing throws part-way.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}
}
