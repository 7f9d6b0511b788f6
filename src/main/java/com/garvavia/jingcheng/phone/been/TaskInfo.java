/*
 * Carries one upload task between the upload service and the screens: the zip name and path, its
 * total length, the bytes sent so far, the pause flags, and references to the widgets that show
 * the task. It is Serializable because the service puts it into the Bundle of each status
 * broadcast. Its members are plain accessors with no checks.
 */
package com.garvavia.jingcheng.phone.been;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Base name of the zip; the service packs the file and later reports it to the server as this
	 * name plus ".zip".
	 */
	private String task_name;
	private String task_path;
	/**
	 * Total zip size in bytes as a decimal string; the service writes it from File.length() and
	 * parses it back with Integer.parseInt to decide whether the upload finished.
	 */
	private String task_length;
	private String task_upsize;
	private boolean task_isok;
	private int task_statu;
	private Button button_start;
	private Button button_stop;
	private LinearLayout layout;
	private LinearLayout myLayout;
	private LinearLayout imgLayout;

	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Bytes reached so far, counted from the start of the file: the server's resume offset plus
	 * every chunk written, updated after each write.
	 */
	private int length;
	/**
	 * Path of the task's data XML; the service takes everything before its last "/" as the folder
	 * that holds the zip, and derives the "-copy.xml" file beside it.
	 */
	private String dataXmlPath;
	private String dataNum;
	
	private String task_title;
	
	private int startClick=0;
	
	private Button button_pre;

	public Button getButton_pre() {
		return button_pre;
	}

	public void setButton_pre(Button button_pre) {
		this.button_pre = button_pre;
	}

	public int getStartClick() {
		return startClick;
	}

	public void setStartClick(int startClick) {
		this.startClick = startClick;
	}

	public String getTask_title() {
		return task_title;
	}

	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}

	/**
	 * The upload loop reads this before every chunk and stops writing as soon as it sees 1.
	 */
	private int taskStatus=0;//任务状态：0上传中1暂停状态

	public int getTaskstop() {
		return taskstop;
	}

	public void setTaskstop(int taskstop) {
		this.taskstop = taskstop;
	}

	/**
	 * Set to 1 by the upload loop when it breaks because of a pause, and put back to 0 once the
	 * server has confirmed the bytes sent.
	 */
	private int taskstop=0;
	
	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getDataXmlPath() {
		return dataXmlPath;
	}

	public void setDataXmlPath(String dataXmlPath) {
		this.dataXmlPath = dataXmlPath;
	}

	public String getDataNum() {
		return dataNum;
	}

	public void setDataNum(String dataNum) {
		this.dataNum = dataNum;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

	public LinearLayout getMyLayout() {
		return myLayout;
	}

	public void setMyLayout(LinearLayout myLayout) {
		this.myLayout = myLayout;
	}

	public LinearLayout getImgLayout() {
		return imgLayout;
	}

	public void setImgLayout(LinearLayout imgLayout) {
		this.imgLayout = imgLayout;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getTask_path() {
		return task_path;
	}

	public void setTask_path(String task_path) {
		this.task_path = task_path;
	}

	public String getTask_length() {
		return task_length;
	}

	public void setTask_length(String task_length) {
		this.task_length = task_length;
	}

	public String getTask_upsize() {
		return task_upsize;
	}

	public void setTask_upsize(String task_upsize) {
		this.task_upsize = task_upsize;
	}

	public boolean isTask_isok() {
		return task_isok;
	}

	public void setTask_isok(boolean task_isok) {
		this.task_isok = task_isok;
	}

	public int getTask_statu() {
		return task_statu;
	}

	public void setTask_statu(int task_statu) {
		this.task_statu = task_statu;
	}

	public Button getButton_start() {
		return button_start;
	}

	public void setButton_start(Button button_start) {
		this.button_start = button_start;
	}

	public Button getButton_stop() {
		return button_stop;
	}

	public void setButton_stop(Button button_stop) {
		this.button_stop = button_stop;
	}
}
