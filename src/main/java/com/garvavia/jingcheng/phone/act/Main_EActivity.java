/*
 * Shows the "my" menu as a fixed list of seven rows, each with an icon and a label, and starts a
 * different activity depending on which row is tapped. The row order built in MyAdapter.init has
 * to match the position cases in getView, because the click handler chooses by position and not by
 * label. The search icon opens SerachActivity. The back key asks for confirmation, then stops
 * NetWorkMonitorService and closes the activity.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.jingcheng.phone.service.NetWorkMonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 我的模块  
 */
public class Main_EActivity extends Activity {
	private ListView MylistView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_e);
		setListView();
	}

	public void setListView() {
		MylistView = (ListView) findViewById(R.id.mylistView);
		// The adapter fills its data in its constructor, so the list has all seven rows as soon as
		// it is attached.
		MyAdapter ma = new MyAdapter(this);
		MylistView.setAdapter(ma);

		ImageView imageview = (ImageView) findViewById(R.id.more_sercah);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main_EActivity.this,
						SerachActivity.class);
				startActivity(intent);
			}
		});
	}

	// 退出的方法
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first back event of a press opens the confirmation dialog, and repeats are
		// ignored. Whatever the user chooses, onKeyDown returns false.
		if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断是否有按键事件，有才会进入判断
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle("提示")
					.setMessage("是否退出星河视讯?")
					.setNeutralButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(Main_EActivity.this,
											NetWorkMonitorService.class);
									// NetWorkMonitorService is stopped before finish(), so leaving
									// from this menu also ends that service.
									stopService(intent);
									finish();
									
								}
							}).setNegativeButton("取消", null).create().show();
		}
		return false;
	}

	/**
	 * Adapter over an in-memory list of maps. Each map holds a drawable resource id under "img"
	 * and the row label under "void".
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> data;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			init();// 执行init()函数
		}

		public int getCount() {
			return data.size();// 返回的是数据data的长度
		}

		public Object getItem(int arg0) {
			return data.get(arg0);// 返回的是arg0的值为位置的对象的值
		}

		public long getItemId(int arg0) {

			// The id is simply the row position.
			return arg0;
		}

		/**
		 * Rows are added in click-handler order: 0 account, 1 forum, 2 history, 3 favourites, 4
		 * settings, 5 about, 6 feedback. Inserting or moving a row shifts every case after it.
		 * Rows 3 and 6 share the collectli icon.
		 */
		private List<Map<String, Object>> init() {
			data = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.loginli1);
			map.put("void", "帐号设置");
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.bbsli);
			map.put("void", "论坛");
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.historyli);
			map.put("void", "观看历史");
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.collectli);
			map.put("void", "我的收藏");
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.settingli);
			map.put("void", "拍拍设置");
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.aboutus);
			map.put("void", "关于我们");
			data.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.collectli);
			map.put("void", "意见反馈");
			data.add(map);

			return data;
		}

		/**
		 * Each call inflates a new row and ignores the view passed in for reuse. The ViewHolder is
		 * stored as the tag but is never read back.
		 */
		public View getView(final int position, View view, ViewGroup arg2) {

			final ViewHolder myViewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.main_e_item, null);

			myViewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			myViewHolder.img = (ImageView) view.findViewById(R.id.imageView1);
			myViewHolder.title = (TextView) view.findViewById(R.id.textView1);
			view.setTag(myViewHolder);
			// The "img" value must be an Integer resource id, because it is unboxed here for
			// setBackgroundResource.
			myViewHolder.img.setBackgroundResource((Integer) data.get(position)
					.get("img"));
			myViewHolder.title.setText(data.get(position).get("void")
					.toString());
			// The listener is on the inner layout, not the ListView, and the final position is
			// captured so each row starts its own screen.
			myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A position outside 0 to 6 matches no case, and the tap does nothing.
					switch (position) {
					case 0:
						Intent intentone = new Intent(Main_EActivity.this,
								AccountActivity.class);
						startActivity(intentone);
						break;
					case 1:
						Intent intentroot = new Intent(Main_EActivity.this,
								Main_ForumActivity.class);
						startActivity(intentroot);
						break;

					case 2:
						Intent intentroot_history = new Intent(
								Main_EActivity.this, Main_ETwoActivity.class);
						startActivity(intentroot_history);
						break;
					case 3:
						Intent intentroots = new Intent(Main_EActivity.this,
								Main_CollActivity.class);
						startActivity(intentroots);
						break;
					case 4:
						Intent is_paip = new Intent(Main_EActivity.this,
								SetupActivity.class);
						startActivity(is_paip);
						break;
					case 5:
						Intent abouts = new Intent(Main_EActivity.this,
								Main_AboutUsActivity.class);
						startActivity(abouts);
						break;
					case 6:
						Intent suggest = new Intent(Main_EActivity.this,
								SuggestionActivity.class);
						startActivity(suggest);
						break;
					}
				}
			});
			return view;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public LinearLayout layout;
		}
	}

}
