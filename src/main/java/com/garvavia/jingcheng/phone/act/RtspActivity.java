/*
 * Plays a stream whose URL arrives in the "playUrl" intent extra, in a full-screen VideoView with
 * no title bar that keeps the screen on. onCreate must call findView before initView and play,
 * because findView fills the view fields and the URL that the listeners and play read. A
 * placeholder image covers the video until the player is prepared or reports an error. The screen
 * closes when playback completes or when the user confirms a back press.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class RtspActivity extends Activity {

	private VideoView videoView;
	private String rtspUrl;
	private ImageView image;
	private ProgressDialog dialog;
	private ImageView imageview;

	private Context mContenxt;

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.play_move);

		mContenxt = this;

		findView();

		initView();

		play(rtspUrl);
	}

	private void findView() {
		// Carriage returns and line feeds are stripped so that a URL with trailing newlines still
		// parses. If the extra is missing, getStringExtra returns null and this line throws.
		rtspUrl = this.getIntent().getStringExtra("playUrl").replaceAll("\r", "").replaceAll("\n", "");
		videoView = (VideoView) this.findViewById(R.id.rtsp_player);
		imageview = (ImageView) this.findViewById(R.id.videoimageview);
	}

	private void initView() {
		videoView.setMediaController(new MediaController(this) {

		});
		// Once the player is prepared, the background and placeholder image are removed so the
		// decoded frames become visible.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				videoView.setBackgroundDrawable(null);
				imageview.setVisibility(ImageView.GONE);
			}
		});

		// Returning false leaves the touch unconsumed, so the attached MediaController still
		// receives it and can show its controls.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				return false;
			}
		});
		// The placeholder is cleared on error too. Returning false leaves the error unhandled
		// here, so VideoView falls back to its own error handling.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what,
					int extra) {
				videoView.setBackgroundDrawable(null);
				imageview.setVisibility(ImageView.GONE);
				return false;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}

	private void play(String rstpUrl) {

		videoView.setVideoURI(Uri.parse(rtspUrl));
		videoView.requestFocus();
		// VideoView defers start until the asynchronous prepare finishes, so the isPlaying check
		// below logs the URL only if the player was already prepared.
		videoView.start();

		if (videoView.isPlaying()) {
			System.out.println(rtspUrl);
		}
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first press, with repeat count 0, opens the confirmation, so holding the key
		// does not stack dialogs. The neutral button pauses and finishes. The negative button has
		// a null listener and only dismisses the dialog.
		if ((keyCoder == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			new AlertDialog.Builder(this).setIcon(R.drawable.logo)
					.setTitle("提示").setMessage("是否退出播放?")
					.setNeutralButton("确认", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							videoView.pause();
							finish();
						}
					}).setNegativeButton("取消", null).show();
		}
		return false;
	}
}
