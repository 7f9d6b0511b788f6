/*
 * A full-screen landscape activity that records video from the camera into a temporary mp4 under
 * external storage in JWZT/Video. When the surface is created it opens a camera preview and picks
 * the video size and bitrate from the "jwztcontrol" preferences. The button toggles between
 * starting and stopping a MediaRecorder, which must get the camera only after the preview releases
 * it. On stop it adds the file path to the passed-in RSSBean, asks the media scanner to index the
 * file and returns to Main_EReporterActicity with the bean. Every exit path, including failures
 * and Back, carries the bean back the same way.
 */
package com.garvavia.jingcheng.phone.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvavia.jingcheng.phone.been.RSSBean;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class CameraTranscribeTest extends Activity implements View.OnClickListener {

	private SurfaceView mSurfaceview;
	private File mRecVideoFile;
	private File dir;
	private int sdkVersion;

	private MediaRecorder mediaRecorder;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * True only between startPreview and the next stop or release; the button handler checks it
	 * before it releases the camera.
	 */
	private boolean isPreview;
	private ImageButton startBut;
	private RSSBean bean;

	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	private boolean timing;
	/**
	 * True means the next click starts a recording and false means it stops one, so it begins
	 * true.
	 */
	private boolean isRecording = true;

	private Handler handler = new Handler();

	/**
	 * Counts elapsed time once per second while timing is set; for example, 59 seconds ticks to
	 * 60, which becomes minute+1 and second 0.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			if (timing) {
				// Reposting first keeps the tick going; once timing is false nothing reposts and
				// the loop ends.
				handler.postDelayed(this, 1000);
				second++;
				if (second >= 60) {
					minute++;
					second = second % 60;
				}
				if (minute >= 60) {
					hour++;
					minute = minute % 60;
				}
			}
		}
	};

	/**
	 * Set in surfaceCreated and read when recording starts; a size stays 0 if no supported preview
	 * width matched.
	 */
	private int videoHeight;
	private int videoWidth;
	/**
	 * Held in kilobits per second and multiplied by 1000 when passed to the recorder.
	 */
	private int videoBitRate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams. FLAG_FULLSCREEN);
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.trans);
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Kept so that every exit can hand it back to Main_EReporterActicity.
			bean = (RSSBean) bundle.get("bean");
		}
		// 进行初始化
		init();

	}

	public void init() {
		startBut = (ImageButton) findViewById(R.id.start);
		startBut.setOnClickListener(this);
		mSurfaceview = (SurfaceView) findViewById(R.id.surface);
		// newFilePath has already created the JWZT root, so a single mkdir is enough for the Video
		// folder.
		String videoDirPath = newFilePath()+"/Video/";
		dir = new File(videoDirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// 进行传值获得实例
		surfaceHolder = mSurfaceview.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stops the preview before releasing the camera, then drops the view, holder and
				// recorder references.
				if (camera != null) {
					if (isPreview) {
						camera.stopPreview();
						isPreview = false;
					}
					camera.release();
					camera = null;
				}
				mSurfaceview = null;
				surfaceHolder = null;
				mediaRecorder = null;

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Any exception in this block, including a camera already in use or a bad
					// stored bitrate, lands in the catch and leaves the screen.
					camera = Camera.open();
					Camera.Parameters parameter = camera.getParameters(); // 获得相机参数
					parameter.setPreviewFrameRate(15); // 设置预览帧数
					parameter.setPictureFormat(ImageFormat.JPEG);// 设置图片格式
					parameter.set("jpeg-quality", 100);
					camera.setParameters(parameter);
					camera.setPreviewDisplay(holder); // 进行系统camera预览
					camera.startPreview(); // 屏幕上显示预览
					isPreview = true; // 标识是否预览完成
					Parameters params = camera.getParameters();
					List<Size> sizes = params.getSupportedPreviewSizes();
					SharedPreferences myPreferences = CameraTranscribeTest.this.getSharedPreferences(
							"jwztcontrol", MODE_PRIVATE);
					String videoSize = myPreferences.getString("videoSize", "");
					System.out.println(videoSize);
					// With no stored choice, sizes of width 640 or 720 qualify; the loop keeps the
					// last match, so for [720x480, 640x480] the result is 640x480.
					if (videoSize == null || "".equals(videoSize)) {
						for (Size ss : sizes) {
							if (ss.width == 640) {
								System.out.println("ceshi dsfa");
								System.out.println(ss.width);
								videoWidth = ss.width;
								videoHeight = ss.height;
							} else {
								if (ss.width == 720) {
									videoWidth = ss.width;
									videoHeight = ss.height;
								}
							}
						}
					}else if("标清".equals(videoSize)){
						for (Size ss : sizes) {
							if (ss.width == 320) {
								videoWidth = ss.width;
								videoHeight = ss.height;
							} else {
								if (ss.width == 352) {
									videoWidth = ss.width;
									videoHeight = ss.height;
								} else {
									if (ss.width == 640) {
										videoWidth = ss.width;
										videoHeight = ss.height;
									}
								}
							}
						}
					}else if("高清".equals(videoSize)){
						System.out.println("ceshi dsfa");
						for (Size ss : sizes) {
							if (ss.width == 640) {
								System.out.println("ceshi dsfa");
								System.out.println(ss.width);
								videoWidth = ss.width;
								videoHeight = ss.height;
							} else {
								if (ss.width == 720) {
									videoWidth = ss.width;
									videoHeight = ss.height;
								}
							}
						}
					}
					String videoCode = myPreferences.getString("videoCode", "");
					// An empty value gives 1000 kbps; otherwise a value such as " 800K " is
					// trimmed and its K removed, giving 800.
					if("".equals(videoCode) || videoCode == null){
						videoBitRate = 1000;
					}else{
						videoBitRate = Integer.parseInt(videoCode.trim().replace("K", "").trim());
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CameraTranscribeTest.this, "相机被占用,打开相机失败",
							Toast.LENGTH_LONG).show();

					// On failure, the screen goes back to the main reporter screen with the bean
					// and finishes.
					Bundle bund = new Bundle();
					Intent intent = new Intent(getApplicationContext(),
							Main_EReporterActicity.class);
					bund.putSerializable("bean", bean);
					intent.putExtras(bund);
					startActivity(intent);
					finish();
				}

				// Runs whether or not the camera opened, so the holder stays available to the
				// recorder.
				surfaceHolder = holder;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				surfaceHolder = holder;

			}
		});
		// Push buffers are needed on older platforms for the camera to draw into this surface.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		if (isRecording) {

			startBut.setBackgroundDrawable(null);
			startBut.setBackgroundResource(R.drawable.recorder_button_stop);
			// The preview camera must be released because the recorder opens the camera itself
			// through VideoSource.CAMERA.
			if (isPreview) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			second = 0;
			minute = 0;
			hour = 0;
			timing = true;

			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: sources, then output format, then encoders, size,
			// rate and bitrate, then output file, then prepare and start.
			mediaRecorder.reset();
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface()); // 预览
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setVideoSize(videoWidth, videoHeight); // 录制的大小
			mediaRecorder.setVideoFrameRate(12);// 设置视频帧数
			// For example, 1000 kbps becomes 1,000,000 bits per second.
			mediaRecorder.setVideoEncodingBitRate(videoBitRate * 1000);

			try {
				// createTempFile adds random characters between the UUID-based prefix and ".mp4",
				// so names never collide in dir.
				mRecVideoFile = File.createTempFile(getUUID(), ".mp4", dir);
				mediaRecorder.setOutputFile(mRecVideoFile.getAbsolutePath()); // 记录文件的存放的路径
				mediaRecorder.prepare();
				handler.postDelayed(task, 1000);
				mediaRecorder.start();
				Toast.makeText(this, "开始录制", Toast.LENGTH_SHORT).show();
				// The flag flips only after start succeeds, so a failed start leaves the button in
				// start mode.
				isRecording = !isRecording;

			} catch (Exception e) {
				// Either dialog button returns to the main reporter screen with the bean.
				new AlertDialog.Builder(CameraTranscribeTest.this)
						.setTitle("提示信息")
						.setMessage("录制失败，不支持该分辨率，请在爆料设置中设置或者使用系统拍摄！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Bundle bund = new Bundle();
										Intent intent = new Intent(getApplicationContext(),Main_EReporterActicity.class);
										bund.putSerializable("bean", bean);
										intent.putExtras(bund);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Bundle bund = new Bundle();
										Intent intent = new Intent(getApplicationContext(), Main_EReporterActicity.class);
										bund.putSerializable("bean", bean);
										intent.putExtras(bund);
										startActivity(intent);
										finish();
									}
								}).show();
			}

		} else {
			try {
				timing = false;
				// The stop branch: it ends timing, finalises the file and frees the recorder
				// before the path is used.
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				Toast.makeText(getApplicationContext(),"录制结束", Toast.LENGTH_SHORT).show();
				finish();
				// If no bean was passed in, this throws and the catch shows the error toast
				// instead of returning.
				bean.getList().add(mRecVideoFile.getAbsolutePath());

				Uri videoUri = Uri.fromFile(new File(mRecVideoFile
						.getAbsolutePath()));
				// The scan broadcast makes the new file visible to gallery and media apps.
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						videoUri);
				sendBroadcast(scanIntent);
				Bundle bund = new Bundle();
				Intent intent = new Intent(getApplicationContext(),
						Main_EReporterActicity.class);
				bund.putSerializable("bean", bean);
				intent.putExtras(bund);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CameraTranscribeTest.this, "出错啦",
						Toast.LENGTH_LONG).show();
			}
			// The flag flips even if stopping failed, so the next click tries to start again.
			isRecording = !isRecording;
			try {
				// Reopens a lower-rate preview (5 fps, quality 85) so the screen shows the camera
				// again after recording.
				camera = Camera.open();
				Parameters parameter = camera.getParameters(); // 获得相机参数
				parameter.setPreviewFrameRate(5); // 设置预览帧数
				parameter.setPictureFormat(PixelFormat.JPEG);// 设置图片格式
				parameter.set("jpeg-quality", 85);
				camera.setParameters(parameter);
				camera.setPreviewDisplay(surfaceHolder); // 进行系统camera预览
				camera.startPreview(); // 屏幕上显示预览
				isPreview = true; // 标识是否预览完成
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// stop may throw if recording never started; the release after it still runs either way.
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when the recorder never started or has no data yet
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		Bundle bund = new Bundle();
		Intent intent = new Intent(getApplicationContext(),
				Main_EReporterActicity.class);
		bund.putSerializable("bean", bean);
		intent.putExtras(bund);
		startActivity(intent);
		finish();
	}

	/**
	 * Frees the recorder before the camera so the camera is not held while the recorder still owns
	 * it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseMediaRecorder();
		releaseCamera();
	}

	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			if (camera != null) {
				// Relocks the camera for this process after the recorder used it.
				camera.lock();
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	// 生成唯一标识符做为文件名称
	public static String getUUID() {
		// A UUID string is 36 characters with hyphens at positions 8, 13, 18 and 23; the
		// substrings drop them, leaving 32 hex digits.
		String s = UUID.randomUUID().toString();
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);
	}

	/** 获取录制文件存放的根路径 **/
	public String newFilePath() {
		// Builds the JWZT folder path under external storage and creates the whole chain if it is
		// missing.
		String path = Environment.getExternalStorageDirectory() + "/JWZT/";
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return filePath.getPath();
	}

	/**
	 * Pads one-digit numbers to two characters: 5 gives "05" and 12 stays "12"; -5 already has two
	 * characters and stays "-5".
	 */
	public String format(int num) {
		String temp = num + "";
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		return temp;
	}
}
