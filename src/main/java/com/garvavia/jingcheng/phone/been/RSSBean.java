/*
 * Carries one report between screens as the serializable "bean" extra. It is written to XML by
 * Main_EReporterActicity and read back by CommonActivity.getCaoGaoMsg.
 */
package com.garvavia.jingcheng.phone.been;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 爆料稿件：标题、类型、作者、正文、时间、多媒体文件路径，以及稿件 xml 的路径
 */
public class RSSBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * The type is not written by writeXml nor read by getCaoGaoMsg, so it is lost whenever the
	 * report goes through its XML file.
	 */
	private String type;
	private String author;
	private String content;
	private String datetime;
	/**
	 * Starts non-null so paths can be added at once. setList replaces the instance, so anyone
	 * still holding the old list no longer sees the bean's changes.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * This path is not stored in the XML itself; getCaoGaoMsg fills it from the file it reads.
	 */
	private String dataXmlPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public String getDataXmlPath() {
		return dataXmlPath;
	}

	public void setDataXmlPath(String dataXmlPath) {
		this.dataXmlPath = dataXmlPath;
	}
}
