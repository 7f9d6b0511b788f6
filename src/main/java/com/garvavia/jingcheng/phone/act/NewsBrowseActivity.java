/*
 * Shows one locally stored news item: the RSSBean passed under "bean" supplies the title, author,
 * time, body text and a list of media file paths. onCreate copies the bean into fields, findView
 * writes the text into the layout, and showElement then appends one block per media path to the
 * linear container. Paths ending in .3gp or .mp4 become clickable video thumbnails with a centred
 * overlay icon that open RtspActivity. All other paths are decoded as local image files.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.been.RSSBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本终端新闻详情页面，时间、作者、图文
 */
public class NewsBrowseActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private LinearLayout linearLayout;
	private TextView titleTv;
	private TextView authorTv;
	private TextView timeTv;
	private TextView textTv;
	/**
	 * The "" defaults let findView call trim() even when no bean was passed.
	 */
	private String title = "";
	private String type = "";
	private String author = "";
	private String text = "";
	private String datetime = "";
	private List<?> list;
	private String getlong = "";// 视频时长
	private Bitmap srcBitmap;// 视频第一帧
	/**
	 * Video paths in display order; each thumbnail's view id is its index in this list.
	 */
	private List<String> playSDList;
	private String XmlPath = "";
	private int MICRO_KIND = MediaStore.Video.Thumbnails.MICRO_KIND;
	String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newest);
		playSDList = new ArrayList<String>();
		Intent intent = getIntent();// 获取intent
		Bundle bundle = intent.getExtras();// 获取bundle
		if (bundle != null) {
			RSSBean bean = (RSSBean) bundle.get("bean");
			if (bean != null) {
				title = bean.getTitle();
				type = bean.getType();
				author = bean.getAuthor();
				text = bean.getContent();
				datetime = bean.getDatetime();
				list = bean.getList();
				XmlPath = intent.getStringExtra("XmlPath");
			}
		}
		findView();
		showElement();
	}

	/**
	 * 绑定页面元素
	 */
	public void findView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.newsTitle);
		timeTv = (TextView) findViewById(R.id.newsTime);
		authorTv = (TextView) findViewById(R.id.newsAuthor);
		textTv = (TextView) findViewById(R.id.newsText);
		titleTv.setText(title.trim());
		timeTv.setText(datetime.trim());
		authorTv.setText(author.trim());
		// The leading spaces indent the first line of the body text.
		textTv.setText("     " + text.trim());
		linearLayout = (LinearLayout) findViewById(R.id.linear);
	}

	/**
	 * 加载多媒体文件，以列表显示
	 */
	public void showElement() {
		// 视频序号，同时作为缩略图控件的id
		int videoIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			// Each entry must be a String path, since it is cast without a check.
			String path = (String) list.get(i);
			if (path.endsWith(".3gp") || path.endsWith(".mp4")) {// 视频
				String url = path.trim();
				playSDList.add(url);
				// A MICRO_KIND frame is taken from the video file and then scaled and cropped to
				// 420x300 for the 420x340 thumbnail view.
				srcBitmap = ThumbnailUtils.createVideoThumbnail(url, MICRO_KIND);
				srcBitmap = ThumbnailUtils.extractThumbnail(srcBitmap, 420, 300);
				RelativeLayout relativeLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				relativeLayout.setLayoutParams(params);
				ImageView imageView = new ImageView(this);
				// videoIndex and playSDList grow together only for videos, so the third video in
				// the list gets id 2 and playSDList.get(2) is its path, even when images come
				// between them.
				imageView.setId(videoIndex);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(420, 340));
				imageView.setImageBitmap(srcBitmap);
				relativeLayout.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int a = v.getId();
						System.out.println("--- a --- :" + a);
						String playPath = playSDList.get(a);
						File file = new File(playPath);
						// Existence is checked at click time, so a file deleted after the page was
						// built shows a toast instead of opening the player.
						if (file.exists() == false) {
							Toast.makeText(getApplicationContext(), "该视频不存在", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(NewsBrowseActivity.this, RtspActivity.class);
							System.out.println("playPath: " + playPath);
							intent.putExtra("playUrl", playPath);
							startActivity(intent);
						}
					}
				});
				videoIndex++;
				ImageView iView = new ImageView(this);
				// An 80x80 overlay icon centred over the thumbnail inside the RelativeLayout.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 80);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				iView.setLayoutParams(lp);
				iView.setBackgroundResource(R.drawable.show_bc);
				relativeLayout.addView(iView);
				linearLayout.addView(relativeLayout);
			} else {
				String url = path.trim();// 图片
				System.out.println("NewsBrowseActivity SDurl: " + url);
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(420, 340);
				imageView.setLayoutParams(layoutParams);
				Bitmap bitmap = getLoacalBitmap(url);
				// A null bitmap from getLoacalBitmap leaves this ImageView empty.
				imageView.setImageBitmap(bitmap);
				layout.addView(imageView);
				linearLayout.addView(layout);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here closes the page.
		finish();
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Opens the path as a file and decodes it; the stream is closed in finally whether
		// decoding returns or throws, and an IOException is logged and yields null.
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
