/*
 * Binds a list of FileState downloads to rows showing the name, a progress bar in bytes, and the
 * completed and total sizes in MiB with two decimals. Rows are recycled through a ViewHolder
 * stored in the view's tag. States 0 and 1 fill the row identically. getView also changes the
 * data: a state-1 entry whose completed size equals its file size is switched to state 0, both in
 * the object and at its place in the list.
 */
package com.garvavia.jingcheng.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.jingcheng.phone.act.R;
import com.garvavia.jingcheng.phone.been.FileState;
import com.garvavia.jingcheng.phone.util.DBUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ManagerDownloadAdapter extends BaseAdapter {

	private List<FileState> list = null;
	private LayoutInflater inflater = null;
	private DBUtil dbUtil = null;
	private Context context;

	public ManagerDownloadAdapter(Context context, List<FileState> list,
			DBUtil dbUtil) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.dbUtil = dbUtil;
		this.context = context;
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

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_eone_item, null);

			holder = new ViewHolder();
			holder.stateImageView = (ImageView) convertView
					.findViewById(R.id.icoimage);
			// Set only when a row is first inflated, so every row shows the same icon whatever its
			// state.
			holder.stateImageView.setBackgroundResource(R.drawable.downloadbut);
			holder.titleTextViewView = (TextView) convertView
					.findViewById(R.id.downName);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.downloadBar);
			holder.scaleTextView = (TextView) convertView
					.findViewById(R.id.scalesize);
			holder.totleTextView = (TextView) convertView
					.findViewById(R.id.totalsize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileState fileState = list.get(position);
		final String name = fileState.getTitle();
		final int completeSize = fileState.getCompleteSize();
		final int fileSize = fileState.getFileSize();

		DecimalFormat df = new DecimalFormat("#.00");
		// Bytes are divided twice by 1024 to get MiB; 1572864 bytes gives "1.50". Because the
		// pattern's integer part is "#", values under 1 MiB print with no leading zero: 524288
		// gives ".50".
		final String sca = df.format(completeSize / 1024.0 / 1024.0);
		final String tot = df.format(fileSize / 1024.0 / 1024.0);

		// A state other than 0 or 1 matches neither branch, so a recycled row keeps the name,
		// progress and sizes it showed before.
		if (fileState.getState() == 0) {
			holder.titleTextViewView.setText(name);
			// Max and progress are raw byte counts, so the bar shows the completed fraction
			// directly.
			holder.progressBar.setMax(fileSize);
			holder.progressBar.setProgress(completeSize);

			holder.scaleTextView.setText(sca+"");

			holder.totleTextView.setText(tot+"");
		}
		if (fileState.getState() == 1) {
			holder.titleTextViewView.setText(name);
			holder.progressBar.setMax(fileSize);
			holder.progressBar.setProgress(completeSize);

			holder.scaleTextView.setText(sca+"");
	
			holder.totleTextView.setText(tot+"");
			// Switching to state 0 means later renders of this entry take the first branch;
			// list.set stores the same object back at its position.
			if (fileState.getCompleteSize() == fileState.getFileSize()) {
				fileState.setState(0);
				list.set(position, fileState);
			}
		}
		return convertView;
	}

	public List<FileState> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged is still needed for the rows to refresh.
	 */
	public void setList(List<FileState> list) {
		this.list = list;
	}

	class ViewHolder {
		public ImageView stateImageView;
		public TextView titleTextViewView;
		public ProgressBar progressBar;
		public TextView scaleTextView;
		public TextView totleTextView;
	}
}
