/*
 * Binds a list of TaskInfo upload tasks to rows that show a title, a progress bar and a status
 * line. The bar's max and progress are parsed from the task's string length and uploaded size; for
 * example, length "2048" with upsize "512" fills a quarter of the bar. A ViewHolder kept in each
 * row's tag spares repeated view lookups when rows are recycled.
 */
package com.garvavia.jingcheng.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.jingcheng.phone.act.R;
import com.garvavia.jingcheng.phone.been.TaskInfo;

import java.util.List;

public class FileUpAdapter extends BaseAdapter {

	private List<TaskInfo> list = null;// 任务列表
	private LayoutInflater inflater = null;

	public FileUpAdapter(Context context, List<TaskInfo> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows keep whatever max was set before when the length is empty.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.filemanager_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.titleTv);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			viewHolder.state = (TextView) convertView.findViewById(R.id.stateTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TaskInfo taskInfo = list.get(position);

		viewHolder.title.setText(taskInfo.getTask_title());

		// An empty length skips setMax so Integer.parseInt does not throw. A null length or non-numeric
		// upsize still throws NumberFormatException.
		if(!"".equals(taskInfo.getTask_length())){
			viewHolder.progressBar.setMax(Integer.parseInt(taskInfo.getTask_length()));
		}
		viewHolder.progressBar.setProgress(Integer.parseInt(taskInfo.getTask_upsize()));
		// Status codes -1 and 1 to 4 map to creating, uploading, paused, done and failed. Any
		// other code leaves the status text a recycled row already had.
		if(taskInfo.getTask_statu() == -1) viewHolder.state.setText("正在创建...");
		if(taskInfo.getTask_statu() == 1) viewHolder.state.setText("正在上传...");
		if(taskInfo.getTask_statu() == 2) viewHolder.state.setText("暂停");
		if(taskInfo.getTask_statu() == 3) viewHolder.state.setText("上传完成");
		if(taskInfo.getTask_statu() == 4) viewHolder.state.setText("上传失败，请重新上传");
		return convertView;
	}

	public List<TaskInfo> getList() {
		return list;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged for the list
	 * view to redraw.
	 */
	public void setList(List<TaskInfo> list) {
		this.list = list;
	}

	public class ViewHolder {

		private TextView title;

		private ProgressBar progressBar;

		private TextView state;
	}

}
