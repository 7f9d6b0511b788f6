/*
 * Shows the upload queue and keeps it in step with the upload service. On start it may register a
 * draft passed in the intent as a new task. It then rebuilds the screen list from an index
 * SharedPreferences file plus one SharedPreferences file per task, and hands tasks that have not
 * run yet to MainService through its static allTask list. Taps pause, resume or retry a task, or
 * open a preview of a finished one; a long tap deletes the task's files and stored records.
 * Progress arrives as broadcasts whose "what" extra selects a case, and each case updates the
 * in-memory list, the adapter and the task's own file. The screen list, MainService.allTask and
 * the per-task files are kept in step by hand, matched by task_name.
 */
package com.garvavia.jingcheng.phone.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.adapter.FileUpAdapter;
import com.garvavia.jingcheng.phone.been.RSSBean;
import com.garvavia.jingcheng.phone.been.TaskInfo;
import com.garvavia.jingcheng.phone.service.MainService;
import com.garvavia.jingcheng.phone.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(9)
public class Main_FileManagerActivity extends Activity{

	/**
	 * Index file named by PREFERENCES_NAME: "dataNum" holds the highest slot number as a string,
	 * and "data1".."dataN" each hold a task UUID, which is also the name of that task's own
	 * preferences file.
	 */
	SharedPreferences MyPreferences;

	/** 任务集合 */
	private List<TaskInfo> list = new ArrayList<TaskInfo>();
	
	private ListView listView;
	/** 任务适配器 */
	public FileUpAdapter adapter;

	/** 接收上传状态开启的广播 */
	private UploadManagerReceiver upmanageReceiver;
	/** 能登上服务器 */
	public final static int CREATE_OVER=0;
	/** 更新进度 */
	public final static int UI_REFRESH_STATUS=1;
	/** 连接异常 */
	public final static int ERROR_CONNECTION=2;
	/** 文件不存在 */
	public final static int NO_FILE=3;
	/** 完成上传 */
	public final static int FILE_UP_OVER=4;
	/** 刷新界面显示 */
	public final static int FILE_UP_SIZE=5;

	
	private ImageButton back;
	private ImageView manager;
	private ImageView editer;
	
	
	private String serverAddress;
	/** 上传管理器接受intent传递来的bean */
	private RSSBean xmlMsgBean;
	
	private String PREFERENCES_NAME="JWZT_Tasks";
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager);

		//SDK 版本大于 8 时开启 StrictMode 检测
		String ver = Build.VERSION.SDK;
		// Build.VERSION.SDK is a string, so it is parsed before the comparison; StrictMode exists
		// from API 9, hence the test for more than 8.
		int verson = Integer.parseInt(ver.trim());
		if (verson > 8)

		{

			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()

			.detectDiskReads()

			.detectDiskWrites()

			.detectNetwork()

			.penaltyLog()

			.build());

			// penaltyDeath makes a leaked SQLite object end the process instead of only logging
			// it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()

			.detectLeakedSqlLiteObjects()

			.penaltyLog()

			.penaltyDeath()

			.build());

		}

		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		
		//获得草稿数据 跳转到传输界面
		if(bundle!=null){
			//重新进入到上传页面
			xmlMsgBean=(RSSBean)bundle.get("bean");
			
			if(xmlMsgBean!=null){
				//为新任务生成 ID
				String FileID = CameraTranscribeTest.getUUID();
				
				//稿件 xml 的路径
				String dataXmlPath=xmlMsgBean.getDataXmlPath();
				
				// The new task gets an index slot but no task_statu, so the restore loop below
				// reads it back with status 0, shows it as -1 and starts it through init in this
				// same onCreate.
				addTasks(FileID, null, dataXmlPath);
			}
		}
		
		
		serverAddress="upload.example:8787";
		// Set on MainService's static field before any init call in this method, so the service
		// already has the address when it is started.
		MainService.serverAddress = serverAddress;

		MyPreferences = getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		//获取 集合（Task） 的长度
		String data = MyPreferences.getString("dataNum", "");
		if(data == null || "".equals(data)){
		}else{
			// Slots are walked from 1 to num, and deleting a task only removes its "dataK" key, so
			// gaps are expected. Example: dataNum "3" with data2 deleted reads data1 and data3 and
			// skips slot 2 as blank.
			int num = Integer.parseInt(data);
			/** 取出所有的Task */
			for(int i = 1; i < num+1; i++){
				//遍历 MyPreferences 文件
				String uuidName = MyPreferences.getString("data"+i, "");
				if(uuidName == null || "".equals(uuidName)){
				}else{

					//获得  单个 Task  xml文件
					SharedPreferences preferences = getSharedPreferences(uuidName, Activity.MODE_PRIVATE);
					
					String task_name;
					String task_path;
					String task_length;
					String task_upsize;
					boolean task_isok;
					String dataXmlPath;
					int task_statu;
					
					task_name = preferences.getString("task_name", "");
					task_path = preferences.getString("task_path", "");
					task_length = preferences.getString("task_length", "");
					task_upsize = preferences.getString("task_upsize", "");
					task_isok = preferences.getBoolean("task_isok", false);
					dataXmlPath = preferences.getString("data_xml_path", "");
					//这个是获取的 任务状态 int类型
					task_statu = preferences.getInt("task_statu", 0);
					// A task without a name or draft xml path is skipped silently; so is one whose
					// draft xml fails to parse, since its title comes from that parse.
					if("".equals(task_name) || "".equals(dataXmlPath)){
					}else{
						//通过解析xml文件 拿到 bean bean中的title
						RSSBean bean = CommonActivity.getCaoGaoMsg(new File(dataXmlPath));
						if(bean==null){//xml 解析失败
						}else{
							/*
							 * UI界面的任务赋值  根据恢复的 Task 进行赋值
							 */
							TaskInfo taskInfo = new TaskInfo();
							taskInfo.setTask_title(bean.getTitle());
							// Keeps the slot key so a later delete can remove exactly this entry
							// from the index.
							taskInfo.setDataNum("data"+i);
							
							taskInfo.setTask_name(task_name);
							taskInfo.setTask_path(task_path);
							taskInfo.setTask_length(task_length);
							taskInfo.setTask_upsize(task_upsize);
							taskInfo.setTask_isok(task_isok);
							taskInfo.setDataXmlPath(dataXmlPath);
							taskInfo.setTask_statu(task_statu);
							int statu = taskInfo.getTask_statu();
							//1 等待中 2 暂停中 3 完成 4 上传异常
							if(statu != 1 && statu != 2 && statu != 3 && statu != 4){
								//刚打开该界面 没有上传信息
								taskInfo.setTask_statu(-1);
								if(!isreat(taskInfo)) { 
									//添加到界面
									list.add(taskInfo);
								}
								init(taskInfo);
							}else if(!isreat(taskInfo)) { 
								
								//添加到界面
								list.add(taskInfo);
							}
						}
					}
				}
			}
		}
		
		findView();
		
		// Registered here and unregistered in onDestroy; the two must stay paired or Android
		// reports a leaked receiver.
		upmanageReceiver = new UploadManagerReceiver();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.garvavia.medit.min.act.UploadManagerReceiver");
		registerReceiver(upmanageReceiver, filter); 
	}
	//判断当前状态集合是否已存在该任务，如果存在，就不再添加该任务。
	private boolean isreat(TaskInfo been){
			// Linear scan comparing titles; two tasks with different UUIDs but the same draft
			// title count as one, so the later one is kept off the screen list.
			for(int i=0;i<list.size();i++){
				if(been.getTask_title().equals(list.get(i).getTask_title())){
					return true;
				}
			}
			return false;
		
	}
	
	
	private View.OnClickListener backListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
		
			finish();
		}
	};

	
	private View.OnClickListener editerListener = new View.OnClickListener() {
		

		@Override
		public void onClick(View arg0) {
		
			Intent intent=new Intent(Main_FileManagerActivity.this, Main_EReporterActicity.class);
			startActivity(intent);
			
			/**
			 * 跳转到社区界面之后 改变当前上传管理界面的正在执行的任务状态  
			 * */
			
			for (int i = 0; i < MainService.allTask.size(); i++) {
				TaskInfo taskInfo = MainService.allTask.get(i);
				taskInfo.setTaskStatus(1);
			}

			Main_FileManagerActivity.this.finish();//关闭上传管理界面 
		}
	};

	private void findView(){
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(backListener);
		
		editer = (ImageView) findViewById(R.id.edit);
		editer.setOnClickListener(editerListener);
		
		manager = (ImageView) findViewById(R.id.manager);
		manager.setClickable(false);
		
		listView = (ListView) findViewById(R.id.lv);
		//填充view
		adapter = new FileUpAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TaskInfo taskInfos = list.get(arg2);
				// Status decides the tap: 1 (waiting) pauses, 2 (paused) resumes, 3 (done) opens a
				// preview, 4 (error) retries; 0 and the -1 set on restore do nothing.
				switch(taskInfos.getTask_statu()){
				case 0://Task初始化，包括 list 集合
					break;
				case 1://等待中
					taskInfos.setTask_statu(2);
					list.set(arg2, taskInfos);
					adapter.setList(list);
					//通知view更新
					adapter.notifyDataSetChanged();
					
					//必须和 MainService 中的 allTask 一致
					for (int i = 0; i < MainService.allTask.size(); i++) {
						TaskInfo taskInList = MainService.allTask.get(i);
						if(taskInList.getTask_name().equals(taskInfos.getTask_name())){
							taskInList.setTaskStatus(1);
						}
					}
					
					// Stores status 2 in the task's own file so a reopened screen shows it as
					// paused and does not queue it again.
					SharedPreferences preferences = getSharedPreferences(
							taskInfos.getTask_name(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove("task_statu");
					//设置状态
					editor.putInt("task_statu", 2);
					editor.commit();
					
					break;
				case 2://暂停中
					taskInfos.setTask_statu(1);
					
					list.set(arg2, taskInfos);
					adapter.setList(list);
					//通知view更新
					adapter.notifyDataSetChanged();
					
					
					// indexOf compares with TaskInfo.equals; when no equal entry is queued, the
					// task's TaskStatus is reset to 0 and init queues it and starts MainService.
					if(MainService.allTask.indexOf(taskInfos)>-1){//当前上传任务里面已经有了 则不用在看
						
					}else{
						taskInfos.setTaskStatus(0);//初始化上传线程
						init(taskInfos);
					}
					// Stores status 1 so a reopened screen shows the task as waiting.
					SharedPreferences uuidPreferences = getSharedPreferences(
							taskInfos.getTask_name(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor uuideditor = uuidPreferences.edit();
					uuideditor.remove("task_statu");
					//设置状态
					uuideditor.putInt("task_statu", 1);
					uuideditor.commit();
					
					break;
				case 3://完成
					
					/**
					 * 完成的任务只做预览 跳转到 NewsBrowseActivity
					 * */
					
					String Xmlpath = taskInfos.getDataXmlPath();
					File file = new File(Xmlpath);
					String FilePath=file.getPath();
					
					// The draft xml is parsed again here and the preview receives both the
					// resulting bean and the xml path.
					RSSBean bean = CommonActivity.getCaoGaoMsg(file);
					
					Bundle bundle = new Bundle();
					Intent intent = new Intent(getApplicationContext(),NewsBrowseActivity.class);
					bundle.putSerializable("bean", bean);
					intent.putExtras(bundle);
					intent.putExtra("XmlPath",FilePath);
					startActivity(intent);
					
					break;
				case 4://上传异常，重试.
					// Retry follows the same path as resume: mark waiting, queue it if no equal
					// entry is in the service list, and store status 1.
					taskInfos.setTask_statu(1);
					list.set(arg2, taskInfos);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					
					System.out.println(taskInfos.getTask_name()+"   ,"+taskInfos.getTask_length());
					
					
					if(MainService.allTask.indexOf(taskInfos)>-1){//当前上传任务里面已经有了 则不用在看
						
					}else{
						taskInfos.setTaskStatus(0);//初始化上传线程
						init(taskInfos);
					}
					SharedPreferences upPreferences = getSharedPreferences(
							taskInfos.getTask_name(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor upEditor = upPreferences.edit();
					upEditor.remove("task_statu");
					//设置状态
					upEditor.putInt("task_statu", 1);
					upEditor.commit();
					
					break;
				default:
					break;
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {

				// arg2 is final so the dialog callback can read it; the TaskInfo is fetched only
				// when "删除" is chosen, index 0 of the items array.
				new AlertDialog.Builder(Main_FileManagerActivity.this)
				.setTitle("操作选项")
				.setItems(new CharSequence[] {"删除","取消"}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						switch (which) {
						case 0://删除List
						
							//获取长按条目对应的 TaskInfo 对象
							TaskInfo taskInfo = list.get(arg2);
							
							//通过 xml 文件查询 本地是否存在 添加该任务对应的  稿件xml 文件
							File xmlFile=null;
							String dataXmlPath = taskInfo.getDataXmlPath();
							xmlFile=new File(dataXmlPath);
							
							//删除草稿箱的 xml 的备份xml文件
							String xmlFilePath = dataXmlPath.replace(".xml", "-copy.xml");
							
							//判断是否存在相应的xml
							if (xmlFile.exists()) {
								FileUtil.delFile1(dataXmlPath);
								FileUtil.delFile1(xmlFilePath);
								FileUtil.delFile1(dataXmlPath.replace("uploading", "caogao"));
							}else{
								System.out.println("%%%%%%%%%%%%  *任务对应的 稿件xml 不存在*  %%%%%%% %%%%%");
							}
						
							//操作任务名存储的文件SharedPreferences 删除该任务的键，其余任务的键和数量不变
							SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
							String uuidName = taskInfo.getTask_name();
							//删除数据
							SharedPreferences.Editor editor = preferences.edit();
							// Only this task's slot key is removed; dataNum is left as is, so
							// addTasks keeps numbering upward and the restore loop skips the gap.
							editor.remove(taskInfo.getDataNum());
							editor.commit();
							//清空数据
							SharedPreferences uuidPreferences = getSharedPreferences(uuidName,Activity.MODE_PRIVATE);
							SharedPreferences.Editor uuidEditor = uuidPreferences.edit();
							// clear wipes every key in the task's own file, so nothing about it
							// can be restored later.
							uuidEditor.clear();
							uuidEditor.commit();
							//清除服务监听
							MainService.allTask.remove(taskInfo);
							MainService.stopTimer();
							
							list.remove(arg2);
							adapter.notifyDataSetChanged();
							
							//删除当前任务对应的 稿件压缩包 rar
							Toast.makeText(getApplicationContext(), "已删除", Toast.LENGTH_SHORT).show();
							// task_path is the archive path stored when a CREATE_OVER broadcast
							// arrived for this task; whether the file still exists afterwards is
							// printed.
							File file = new File(taskInfo.getTask_path());
							file.delete();
							System.out.println("删除 rar 包:"+file.exists());
							break;
						case 1://取消点击
							break;
						}
					}
				})
				.show();
				return true;
			}
		});
		
	}


	/**
	 * 点击编辑后 给 Task 初始化一个   data_xml_path 数据
	 * @param uuid
	 * @param zipfile
	 * @param dataXmlPath
	 */
	private void addTasks(String uuid, File zipfile, String dataXmlPath) {
		
		//当前项目的  Tasks 文件
		SharedPreferences MyPreferences = getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		
		// The slot count is kept as a string, so it is parsed and written back as text.
		String data=	MyPreferences.getString("dataNum", "");
		
		//如果 Tasks 当前的集合为空 那么创建一个新的 集合
		if(data==null||"".equals(data)){
			// First task ever: the count starts at "1" and the UUID goes into data1.
			editor.putString("dataNum", "1");
			editor.putString("data"+1, uuid);
			editor.commit();
			// The task's own file starts with uploaded size "0", not done, and the draft path;
			// task_statu stays unset, so restore treats the task as never run.
			SharedPreferences preferences = getSharedPreferences(uuid, Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("task_name", uuid);
			ed.putString("task_upsize", "0");
			ed.putBoolean("task_isok", false);
			ed.putString("data_xml_path", dataXmlPath);
			ed.commit();
		}else {
			// Example: dataNum "3" becomes "4" and the UUID goes into data4; the count never goes
			// down, so slot numbers freed by deletes are not reused.
			int num=Integer.parseInt(data);
			//获取 草稿箱 的数据
			editor.remove("dataNum");
			editor.putString("dataNum", ""+(++num));
			editor.putString("data"+num, uuid);
			editor.commit();
			
			SharedPreferences preferences = getSharedPreferences(uuid, Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("task_name", uuid);
			ed.putString("task_upsize", "0");
			ed.putBoolean("task_isok", false);
			ed.putString("data_xml_path", dataXmlPath);
			ed.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in onCreate.
		unregisterReceiver(upmanageReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 点击监听 开启 上传服务
	 * @param taskInfo
	 */
	public void init(TaskInfo taskInfo){
		// Adds the task to MainService.allTask unless an entry with the same task_name is already
		// there, then always calls startService; for a service already running, Android only
		// delivers the new start request.
		if(MainService.allTask.size()>0){
			boolean exists = false;
			for(int i=0;i<MainService.allTask.size();i++){
				TaskInfo info = MainService.allTask.get(i);
				if(info.getTask_name().equals(taskInfo.getTask_name())){
					exists = true;
				}
			}
			if(!exists){//如果列表里面不存在 当前的 添加的就行了
				MainService.allTask.add(taskInfo);
			}
		}else{
			MainService.allTask.add(taskInfo);
		}
		
		Intent it = new Intent(getApplicationContext(),MainService.class);
		startService(it);
	}

	/**
	 * 接收列表点击状态切换的广播
	 */
	private class UploadManagerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A broadcast without "what" defaults to 0 and is handled as CREATE_OVER.
			int what = intent.getIntExtra("what", 0);
			switch(what){
			case Main_FileManagerActivity.CREATE_OVER://能登上服务器
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					TaskInfo taskInfo = (TaskInfo)bundle.get("info");
					String uuid = taskInfo.getTask_name();
					SharedPreferences taskPreferences = getSharedPreferences(
							uuid, Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = taskPreferences.edit();
					// The archive path and length reported by the broadcast are stored in the
					// task's file; the long-click delete later removes the file at this path.
					ed.putString("task_path", taskInfo.getTask_path());
					ed.putString("task_length", taskInfo.getTask_length());
					ed.commit();
					
					for(int i=0;i<list.size();i++){
						TaskInfo info = list.get(i);
						if(taskInfo.getTask_name().equals(info.getTask_name())){
							// The matching screen entry becomes waiting (1), and the same status
							// is stored so a reopened screen shows it as waiting.
							info.setTask_statu(1);
							list.set(i, info);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							
							SharedPreferences preferences = getSharedPreferences(
									info.getTask_name(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("task_statu");
							//设置状态
							editor.putInt("task_statu", 1);
							editor.commit();
						}
					}
				}
				break;
			case Main_FileManagerActivity.UI_REFRESH_STATUS://更新进度
				Bundle bundle1 = intent.getExtras();
				if(bundle1 != null){
					TaskInfo taskInfo = (TaskInfo)bundle1.get("info");
					for(int i=0;i<list.size();i++){
						TaskInfo info = list.get(i);
						if(taskInfo.getTask_name().equals(info.getTask_name())){
							info.setTask_length(taskInfo.getTask_length());
							// The uploaded size shown and stored comes from the broadcast's
							// getLength; status 1 is only set in memory, while task_upsize is the
							// only value written to the file.
							info.setTask_upsize(taskInfo.getLength()+"");
							info.setTask_statu(1);
							list.set(i, info);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							
							SharedPreferences reSizePre = getSharedPreferences(
									info.getTask_name(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor edit = reSizePre.edit();
							edit.remove("task_upsize");
							edit.putString("task_upsize", taskInfo.getLength()+"");
							edit.commit();
						}
					}
				}
				break;
			case Main_FileManagerActivity.FILE_UP_OVER://完成上传
				Bundle bundle2 = intent.getExtras();
				if(bundle2 != null){
					TaskInfo taskInfo = (TaskInfo)bundle2.get("info");
					for(int i=0;i<list.size();i++){
						TaskInfo info = list.get(i);
						if(info.getTask_name().equals(taskInfo.getTask_name())){
							// The screen shows uploaded equal to total, while the stored
							// task_upsize takes the broadcast's getLength value.
							info.setTask_upsize(info.getTask_length());
							info.setTask_statu(3);
							info.setTask_isok(true);
							list.set(i, info);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							
							SharedPreferences preferences = getSharedPreferences(
									info.getTask_name(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("task_statu");
							//设置状态
							editor.putInt("task_statu", 3);
							editor.remove("task_upsize");
							editor.remove("task_isok");
							editor.putBoolean("task_isok", true);
							editor.putString("task_upsize", taskInfo.getLength()+"");
							editor.commit();
							
							// Dropping the finished task from the queue relies on TaskInfo.equals
							// between the broadcast's copy and the queued entries.
							MainService.allTask.remove(taskInfo);
							Toast.makeText(getApplicationContext(), info.getTask_title()+",上传完成!", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case Main_FileManagerActivity.ERROR_CONNECTION://连接服务器异常
				
				Bundle bundle3 = intent.getExtras();
				if(bundle3 != null){
					TaskInfo taskInfo = (TaskInfo)bundle3.get("info");
					
					// On a connection error the matching queued task is dropped and the timer
					// stopped, so a later tap on the error state re-queues it through init.
					for(int i=0 ; i<MainService.allTask.size();i++){
						TaskInfo taskInList = MainService.allTask.get(i);
						if(taskInList.getTask_name().equals(taskInfo.getTask_name())){
							MainService.allTask.remove(taskInList);
							MainService.stopTimer();
						}
					}
				
					for(int i=0;i<list.size();i++){
						TaskInfo info = list.get(i);
						if(info.getTask_name().equals(taskInfo.getTask_name())){
							// Status 4 is set on screen and stored, together with the uploaded
							// size so far, so a reopened screen shows the error state.
							info.setTask_statu(4);
							list.set(i, info);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							
							SharedPreferences preferences = getSharedPreferences(
									info.getTask_name(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("task_statu");
							//设置状态
							editor.putInt("task_statu", 4);
							editor.commit();
							
							SharedPreferences uSharedPreferences = getSharedPreferences(
									info.getTask_name(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor uEditor = uSharedPreferences.edit();
							uEditor.remove("task_upsize");
							uEditor.putString("task_upsize", taskInfo.getLength()+"");
							uEditor.commit();
							
							Toast.makeText(getApplicationContext(), "网络连接异常，请稍后再试...", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case Main_FileManagerActivity.NO_FILE://文件不存在
				Bundle bundle4 = intent.getExtras();
				if(bundle4 != null){
					TaskInfo taskInfo = (TaskInfo)bundle4.get("info");
					// A missing file only raises a toast; the task keeps its status and stays in
					// the service queue.
					for(int i=0;i<list.size();i++){
						TaskInfo info = list.get(i);
						if(info.getTask_name().equals(taskInfo.getTask_name())){
							Toast.makeText(getApplicationContext(), "所要上传的文件不存在（路径更改 或者 已经删除）...", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Code 6 is handled like ERROR_CONNECTION, except that status and uploaded size go out
			// in one commit and the toast text is shorter.
			case 6://上传失败
				Bundle bundle6 = intent.getExtras();
				if(bundle6 != null){
					TaskInfo taskInfo = (TaskInfo)bundle6.get("info");
					
					for(int i=0 ; i<MainService.allTask.size();i++){
						TaskInfo taskInList = MainService.allTask.get(i);
						if(taskInList.getTask_name().equals(taskInfo.getTask_name())){
							MainService.allTask.remove(taskInList);
							MainService.stopTimer();
						}
					}
					
					for(int i=0;i<list.size();i++){
						TaskInfo info = list.get(i);
						if(info.getTask_name().equals(taskInfo.getTask_name())){
							info.setTask_statu(4);
							list.set(i, info);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							
							SharedPreferences preferences = getSharedPreferences(
									info.getTask_name(), Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("task_statu");
							//设置状态
							editor.putInt("task_statu", 4);
							editor.remove("task_upsize");
							editor.putString("task_upsize", taskInfo.getLength()+"");
							editor.commit();
							
							Toast.makeText(Main_FileManagerActivity.this, "上传失败，请重试.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	
}
