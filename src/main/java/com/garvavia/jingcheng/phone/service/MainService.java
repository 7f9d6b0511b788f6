/*
 * Runs queued uploads: each start command spawns a thread that takes the first TaskInfo in the
 * static list allTask, zips its draft files if no zip exists yet, asks the server for a resume
 * offset and streams the rest of the zip in a chunked POST. Progress and outcome travel as
 * Messages to a Handler, which turns each into a sticky broadcast carrying the task and a "what"
 * code. A static Timer posts progress every second while bytes are written, and stopTimer resets
 * it so the next upload can start it again. A task is paused by setting its taskStatus to 1 and is
 * removed from allTask when doTask returns.
 */
package com.garvavia.jingcheng.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garvavia.jingcheng.phone.act.CommonActivity;
import com.garvavia.jingcheng.phone.been.TaskInfo;
import com.garvavia.jingcheng.phone.util.FileUtil;
import com.garvavia.jingcheng.phone.util.SendRequestManager;
import com.garvavia.jingcheng.phone.util.ServerMsgInfo;
import com.garvavia.jingcheng.phone.util.UploadHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainService extends Service {
	/**
	 * MyThread holds this list's monitor for a whole upload and only handles index 0, so uploads
	 * run one at a time; removing a task from the list also ends its write loop before the next
	 * chunk.
	 */
	public static List<TaskInfo> allTask = new ArrayList<TaskInfo>();// 保存上传的任务
	public static String serverAddress;// 服务器地址和端口
	public static boolean isrun = true;
	private static Timer timer = null;
	private static TimerTask timerTask = null;
	/**
	 * 2 means the shared TimerTask is not yet scheduled, 3 that it is; the check keeps the same
	 * TimerTask from being scheduled twice, which Timer rejects with IllegalStateException.
	 */
	private static int timerState = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Each start spawns another thread; they queue on the allTask monitor, and each handles
	 * whatever task is first when it gets the lock, or does nothing if the list is empty.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		addTask();
	}

	// 创建任务
	private void addTask() {
		new MyThread().start();
	}

	/**
	 * Codes as posted by doTask: 0 zip ready, 1 progress, 2 connection failure, 3 missing zip or
	 * null task, 4 upload confirmed, 6 server reported failure; 5 and any other code fall to
	 * default and are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent filter0 = new Intent();
				filter0.setAction("com.garvavia.medit.min.act.UploadManagerReceiver");
				Bundle bun0 = new Bundle();
				bun0.putSerializable("info", (TaskInfo) msg.obj);
				filter0.putExtras(bun0);
				filter0.putExtra("what", 0);
				// Sticky, so a receiver registered later still gets the most recent status.
				sendStickyBroadcast(filter0);
				break;
			case 1:
				Intent filter1 = new Intent();
				filter1.setAction("com.garvavia.medit.min.act.UploadManagerReceiver");
				Bundle bun1 = new Bundle();
				bun1.putSerializable("info", (TaskInfo) msg.obj);
				filter1.putExtras(bun1);
				filter1.putExtra("what", 1);
				sendStickyBroadcast(filter1);
				break;
			case 2:
				Intent filter2 = new Intent();
				filter2.setAction("com.garvavia.medit.min.act.UploadManagerReceiver");
				Bundle bun2 = new Bundle();
				bun2.putSerializable("info", (TaskInfo) msg.obj);
				filter2.putExtras(bun2);
				filter2.putExtra("what", 2);
				sendStickyBroadcast(filter2);
				break;
			case 3:
				Intent filter3 = new Intent();
				filter3.setAction("com.garvavia.medit.min.act.UploadManagerReceiver");
				Bundle bun3 = new Bundle();
				bun3.putSerializable("info", (TaskInfo) msg.obj);
				filter3.putExtras(bun3);
				filter3.putExtra("what", 3);
				sendStickyBroadcast(filter3);
				break;
			case 4:
				Intent filter4 = new Intent();
				filter4.setAction("com.garvavia.medit.min.act.UploadManagerReceiver");
				Bundle bun4 = new Bundle();
				bun4.putSerializable("info", (TaskInfo) msg.obj);
				filter4.putExtras(bun4);
				filter4.putExtra("what", 4);
				sendStickyBroadcast(filter4);
				break;
			case 6:
				Intent filter5 = new Intent();
				filter5.setAction("com.garvavia.medit.min.act.UploadManagerReceiver");
				Bundle bun5 = new Bundle();
				bun5.putSerializable("info", (TaskInfo) msg.obj);
				filter5.putExtras(bun5);
				filter5.putExtra("what", 6);
				sendStickyBroadcast(filter5);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 自定义的线程类
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			synchronized (allTask) {
				if (allTask.size() > 0) {
					// Only the head of the list is handled per thread; later tasks wait for
					// another start command.
					TaskInfo task = allTask.get(0);
					try {
						doTask(task);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			super.run();
		}

		public void doTask(final TaskInfo task) throws Exception {
			if (task != null) {
				// 文件夹路径
				File xmlfile = new File(task.getDataXmlPath());
				// Folder of the data XML, e.g. "/a/b/d.xml" gives "/a/b"; a path without "/" makes
				// substring throw, which run only prints, leaving the task in allTask.
				String path = xmlfile.getPath().substring(0, xmlfile.getPath()
						.lastIndexOf("/"));
				File file;
				// An existing zip is reused without repacking, so the server's resume offset
				// refers to the same file.
				File fileTest = new File(path + "/" + task.getTask_name() + ".zip");// 打包包名
				if (fileTest.exists()) {
					file = fileTest;
				} else {
					// The files to pack are the list read from the XML plus its "-copy.xml"
					// sibling, e.g. "/a/d.xml" adds "/a/d-copy.xml".
					ArrayList filePathList = CommonActivity
							.getCaoGaoMsg(xmlfile).getList();
					filePathList.add(new File(xmlfile.getPath().replace(".xml",
							"-copy.xml")).getPath());
					// 打包
					file = FileUtil.packageFile(task.getTask_name(), path,
							filePathList);
				}
				// Whether reused or newly packed, the zip must exist; otherwise code 3 is sent.
				if (file.exists()) {
					task.setTask_path(file.getPath());// 文件路径
					task.setTask_length(file.length() + "");// 文件总长度
					Message msg0 = handler.obtainMessage();// 打包完成发消息到ui
					msg0.what = 0;
					msg0.obj = task;
					if (handler != null)
						handler.sendMessage(msg0);
					// 调用文件上传
					ServerMsgInfo smInfo = SendRequestManager.sendUpRequest(
							serverAddress, file.getName());// 拿到断点记录
					// No reply from the server reports code 2 (connection error) without uploading.
					if (smInfo == null)
						handler.sendMessage(handler.obtainMessage(2, task));
					else {
						HttpURLConnection con = null;
						FileInputStream fStream = null;
						try {
							// A breakpoint that is not a number throws here and ends as code 2 in
							// the catch below.
							int downloadSize = Integer.parseInt(smInfo
									.getBreakpoints());// 断点位置/断点往下加
							String actionUrl = "http://" + serverAddress + "/"
									+ "mobileServer" + "/" + "cms"
									+ "/service"
									+ "/cms.Interface.MobileServlet?"
									+ "function=UpLoadFile" + "&" + "FileID="
									+ file.getName();
							URL url = new URL(actionUrl);
							con = (HttpURLConnection) url
									.openConnection();
							con.setDoInput(true);
							con.setDoOutput(true);
							con.setUseCaches(false);
							con.setRequestMethod("POST");
							con.setInstanceFollowRedirects(true);
							// Chunked mode lets HttpURLConnection send the body without buffering
							// all of it to compute a Content-Length.
							con.setChunkedStreamingMode(128 * 1024);// 128K
							con.connect();

							OutputStream ds = con.getOutputStream();
							fStream = new FileInputStream(file);
							// Only the bytes after the server's offset are sent, and downloadSize
							// starts at that offset so progress counts from the file start.
							fStream.skip(downloadSize);

							int bufferLen = 4 * 1024;

							// Size in whole MB by integer division: a file of 20 MB plus 999 KB
							// gives 20 and a 4 KB buffer, 50 MB gives 8 KB, 150 MB gives 20 KB.
							if ((file.length() / 1024 / 1024) <= 20) {
								bufferLen = 4 * 1024;
							} else if ((file.length() / 1024 / 1024) <= 100) {
								bufferLen = 8 * 1024;
							} else {
								bufferLen = 20 * 1024;
							}

							byte[] buffer = new byte[bufferLen];
							int length = -1;

							// The loop ends when the task leaves allTask, at end of file, or by
							// the pause break below; the list check runs before each read.
							while ((allTask.indexOf(task) > -1)
									&& ((length = fStream.read(buffer)) != -1)) {

								// 已暂停状态处理
								if (task.getTaskStatus() == 1) {
									// Records that the loop stopped because of a pause, which the
									// completion branches use to reset the flag.
									task.setTaskstop(1);
									break;
								}
								// 写入输出流
								ds.write(buffer, 0, length);
								ds.flush();
								// 累加下载量
								downloadSize += length;
								// 记录上传长度
								task.setLength(downloadSize);
								// 定时发送上传长度进行ui进度显示
								if (timer == null) {
									// Timer and TimerTask are static, shared with stopTimer, and
									// created lazily on the first chunk.
									timer = new java.util.Timer();
								}
								if (timerTask == null) {
									// Each tick posts code 1 with the task for the progress
									// display, plus code 5, which the Handler ignores.
									timerTask = new TimerTask() {
										public void run() {
											Message msgs = handler
													.obtainMessage();
											msgs.what = 1;
											msgs.obj = task;
											if (handler != null)
												handler.sendMessage(msgs);
											Message msg5 = handler
													.obtainMessage();
											msg5.what = 5;
											msg5.obj = task;
											if (handler != null)
												handler.sendMessage(msg5);
										}
									};
								}
								if (timerState == 2) {
									// 只在第一次循环时启动定时器
									if (timer != null && timerTask != null) {
										// First tick after 200 ms, then every 1000 ms until
										// stopTimer cancels it.
										timer.schedule(timerTask, 200, 1000);
									}
									timerState = 3;
								}
							}

							// Complete when the bytes reached cover the whole length, e.g. offset
							// 600 plus 400 written reaches a length of "1000".
							if (downloadSize >= Integer.parseInt(task
									.getTask_length())) {
								fStream.close();
								// 上传完成后清理timer和timerTask
								stopTimer();
								// Reading the response completes the request; each byte is
								// appended as a char from 0 to 255, so the ISO-8859-1 re-encoding
								// below recovers the raw bytes, which are then decoded as UTF-8.
								InputStream is = con.getInputStream();// 获取返回数据
								int ch;
								StringBuffer buff = new StringBuffer();
								while ((ch = is.read()) != -1) {
									buff.append((char) ch);
								}
								ds.close();
								String XMLMessage = new String(buff.toString()
										.getBytes("iso8859-1"), "utf-8");
								System.out.println("上传后返回的  xml 信息为：");
								System.out.println(XMLMessage);
								String success = "";
								String rultmsg = "";
								try {
									SAXParserFactory factory = SAXParserFactory
											.newInstance();
									SAXParser parser = null;
									XMLReader xmlreader = null;
									parser = factory.newSAXParser();
									xmlreader = parser.getXMLReader();
									// 不解析外部实体
									try {
										// External entities are turned off; a parser that lacks
										// either feature throws, and that is ignored.
										xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
										xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									} catch (Exception ignored) {
									}
									// 创建一个Handler
									UploadHandler uploadHandler = new UploadHandler();
									xmlreader.setContentHandler(uploadHandler);
									// 打开文档
									InputSource inputSource = new InputSource(
											new ByteArrayInputStream(XMLMessage
													.getBytes()));
									xmlreader.parse(inputSource);
									// 获得需要的数据
									List valueList = uploadHandler
											.getValue();
									// Success needs two values, the first "1" and the second
									// "true"; a list with a single value throws at get(1), which
									// the catch below only prints.
									if (valueList != null && valueList.size() > 0) {
										success = (String) valueList.get(0);
										rultmsg = (String) valueList.get(1);
										if ("1".equals(success)
												&& "true".equals(rultmsg)) {
											// 成功
											// 判断是否暂停上传
											if (task.getTaskStatus() == 0) {
												// 成功，发送通知服务器，数据上传完成
												String result = SendRequestManager
														.sendUpOverRequest(
																serverAddress,
																task.getTask_name()
																		+ ".zip");
												if ("1".equals(result)) {
													Message msg = handler
															.obtainMessage();
													msg.what = 4;
													msg.obj = task;
													if (handler != null)
														handler.sendMessage(msg);
												} else {
													// 失败，清理timer和timerTask
													stopTimer();
													Message msg = handler
															.obtainMessage();
													msg.what = 6;
													msg.obj = task;
													if (handler != null)
														handler.sendMessage(msg);
												}
											} else {
												// 修改状态恢复成非暂停,等待用户点击下一个启动任务按钮
												task.setTaskstop(0);
											}
										} else {
											// 上传失败后清理timer和timerTask
											stopTimer();
											// 失败
											// 判断是否暂停上传
											if (task.getTaskStatus() != 1) {
												Message msg = handler
														.obtainMessage();
												msg.what = 6;
												msg.obj = task;
												if (handler != null)
													handler.sendMessage(msg);
											}
										}
									}
								} catch (Exception e) {

									// Parse errors are only printed; no status is sent and the
									// task is still removed from allTask below.
									e.printStackTrace();
								}
							} else {
								// Reached when the loop ended early through a pause, removal from
								// allTask or a short file; the response is read and decoded as
								// above, and no status message is sent from this branch.
								fStream.close();
								// 清理timer和timerTask
								stopTimer();
								InputStream is = con.getInputStream();// 获取返回数据
								int ch;
								StringBuffer buff = new StringBuffer();
								while ((ch = is.read()) != -1) {
									buff.append((char) ch);
								}
								ds.close();
								String XMLMessage = new String(buff.toString()
										.getBytes("iso8859-1"), "utf-8");
								System.out.println("上传后返回的  xml 信息为：");
								System.out.println(XMLMessage);
								String success = "";
								String rultmsg = "";
								try {
									SAXParserFactory factory = SAXParserFactory
											.newInstance();
									SAXParser parser = null;
									XMLReader xmlreader = null;
									parser = factory.newSAXParser();
									xmlreader = parser.getXMLReader();
									// 不解析外部实体
									try {
										xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
										xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									} catch (Exception ignored) {
									}
									// 创建一个Handler
									UploadHandler uploadHandler = new UploadHandler();
									xmlreader.setContentHandler(uploadHandler);
									// 打开文档
									InputSource inputSource = new InputSource(
											new ByteArrayInputStream(XMLMessage
													.getBytes()));
									xmlreader.parse(inputSource);
									// 获得需要的数据
									List valueList = uploadHandler
											.getValue();
									if (valueList != null && valueList.size() > 0) {
										success = (String) valueList.get(0);
										rultmsg = (String) valueList.get(1);
									}
								} catch (Exception e) {

									e.printStackTrace();
								}

								// A confirmed partial upload of a paused task resets taskstop so
								// the task can be started again.
								if ("1".equals(success) && "true".equals(rultmsg)) {
									// 成功
									// 判断是否暂停上传
									if (task.getTaskstop() == 1) {
										// 修改状态恢复成非暂停,等待用户点击下一个启动任务按钮
										task.setTaskstop(0);
									}
								}

							}
						} catch (Exception e) {
							// Any failure while uploading reports code 2, stops the timer and
							// closes the file and connection.
							e.printStackTrace();
							Message msgs = handler.obtainMessage();
							msgs.what = 2;// 设置断网时按钮状态
							msgs.obj = task;
							if (handler != null)
								handler.sendMessage(msgs);
							// 清理timer和timerTask
							stopTimer();
							if (fStream != null)
								fStream.close();
							if (con != null)
								con.disconnect();
						}
					}
				} else {
					// Code 3 when the zip could not be found or built.
					Message msgs = handler.obtainMessage();
					msgs.what = 3;
					msgs.obj = task;
					if (handler != null)
						handler.sendMessage(msgs);
					// 清理timer和timerTask
					stopTimer();
				}
			} else {
				// Code 3 for a null task as well.
				Message msgs = handler.obtainMessage();
				msgs.what = 3;
				msgs.obj = task;
				if (handler != null)
					handler.sendMessage(msgs);
				// 清理timer和timerTask
				stopTimer();
			}
			// Runs after every branch that returns normally, including paused and failed uploads,
			// so the task leaves the queue either way.
			allTask.remove(task);
		}
	}

	/**
	 * Cancels and clears both static objects, since a cancelled Timer cannot schedule again, and
	 * resets timerState so the next upload creates and schedules a fresh pair.
	 */
	public static void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerState = 2;
	}

}
