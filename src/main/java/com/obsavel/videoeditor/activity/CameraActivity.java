/*
 * Drives a camera screen that previews through an OpenGL player, records clips with MediaRecorder
 * while a bound audio service plays a chosen track, and hands the results to the caller or to a
 * share screen. Gaining window focus builds the player, and a worker thread waits for the static
 * surface texture before initCamera opens the camera. onStop tears all of this down and sets
 * needsInit for the next focus gain. startRecordVideos toggles recording, and its stop path moves
 * the file and appends it to three index-aligned result lists. Flags such as cameraReady,
 * isSwitching, isRecording and isFinishing are shared with worker threads and gate camera calls.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.DurationCache;
import com.obsavel.videoeditor.adapter.EffectAdapter2;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.media.RotationUtil;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.OrientationListener;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.PreviewSize;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.util.SizeComparator;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import hl.productor.player.PreviewPlayer;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Acts as its own gesture listener and click listener. Every gesture callback below returns false,
 * so the GestureDetector never consumes a touch event and the buttons still get their clicks.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements OnGestureListener,
		OnClickListener {
	private final int recordLimit = 100;

	private volatile PreviewPlayer previewPlayer = null;
	/**
	 * Stays null until the first focus gain with needsInit set; onWindowFocusChanged then creates
	 * it around the preview player.
	 */
	private ClipManager videoEditor = null;
	/**
	 * Replaced on every window-focus gain by a fresh project holding one transparent image clip.
	 * The filter toolbox applies filters to its clips, and the music screen receives it as an
	 * extra.
	 */
	private MediaDatabase mediaDatabase = null;

	private View rootView;
	// openGL显示视频的layout
	private RelativeLayout openGlContainer;

	// 摄像头相关
	private Camera camera = null;
	/**
	 * Filled by initCamera from the camera's video sizes, falling back to preview sizes when none
	 * are reported. It is then sorted and may lose one 1080-high entry; initVideoSizes reads it.
	 */
	public List<Camera.Size> supportedVideoSizes = new ArrayList<Camera.Size>();
	public List<Camera.Size> supportedPictureSizes = new ArrayList<Camera.Size>();
	/**
	 * Holds at most three chosen recording sizes with distinct heights when the camera lists more
	 * than three, otherwise every listed size of a new height. Its first entry is the default
	 * recording size.
	 */
	List<Camera.Size> previewSizeOptions = new ArrayList<Camera.Size>();
	List<Camera.Size> pictureSizeOptions = new ArrayList<Camera.Size>();

	/**
	 * Cap on how many preferred sizes the selection keeps. The preference pass runs only when the
	 * camera lists strictly more sizes than this.
	 */
	public final int defaultPreviewSizes = 3;
	public final int defaultPictureSizes = 3;
	/**
	 * Set by initCamera from the chosen preview size after clamping it to the screen, with width
	 * and height swapped, so it describes the portrait preview.
	 */
	public static PreviewSize previewSize;
	/**
	 * Size passed to MediaRecorder.setVideoSize. initCamera resets it to the first size option and
	 * then overrides it from a saved per-camera setting of the form width×height.
	 */
	public PreviewSize videoPreviewSize;
	public PreviewSize picturePreviewSize;
	/**
	 * Index of the camera to open. The switch button alternates it between 0 and 1.
	 */
	private int cameraIndex = 0;
	// 录制时长，毫秒
	private int recordedMillis = 0;

	/**
	 * True once initCamera has configured the camera and started preview. While it is true,
	 * initCamera will not reopen the camera, so any code that releases the camera must clear it.
	 */
	public boolean cameraReady = false;
	/**
	 * Written only by setSurfaceTexture; initCamera hands it to the camera as the preview target.
	 */
	public static SurfaceTexture surfaceTexture;
	/**
	 * Polled every 100 ms by the startup thread in onWindowFocusChanged. onStop and
	 * resetCameraState clear it, so the camera waits for a fresh texture.
	 */
	public static boolean surfaceTextureReady = false;
	/**
	 * Debounce flag for setFlashLightModeUI. It stays set for about one second after each change.
	 */
	private boolean flashBusy = false;
	private boolean isRecording = false;
	private boolean isPictureTaking = false;
	/**
	 * Re-entry guard for initCamera. initCamera claims the flag on entry and clears it on every
	 * exit path, except when it finds the flag already claimed.
	 */
	private volatile boolean isSwitching = false;
	private volatile MediaRecorder mediaRecorder;

	private int screenWidth, screenHeight, shortSide, longSide;

	// 界面UI相关变量 begin
	private RotateImageView backArrow, toggleButton;
	private RotateImageView filterButton;
	private RotateImageView musicButton;
	private RotateImageView pipButton;
	private RotateImageView materialButton;
	private RotateImageView switchShootButton;

	// 录制时长显示及停止拍摄前相关view
	private RotateViewGroup recRotateLayout;
	private LinearLayout recDurationLayout, zoomLayout;
	private ImageView recMarker;
	private TextView durationText, zoomText;

	private LinearLayout navigationLayout, bottomLayout;
	private LinearLayout musicInfoLayout;
	private TextView musicNameText;
	private ImageView deleteMusicButton;

	private LinearLayout captureModeLayout;
	private Button videoModeButton, photoModeButton;

	private PopupWindow toolboxPopup;
	private HorizontalListView toolboxListView;
	// 界面UI相关变量 end

	private PowerManager.WakeLock wakeLock = null;
	private File recordFile, recordDir;
	final String logTag = "CameraActivity";
	private GestureDetector gestureDetector;

	private int filterIndex = 0;
	private boolean needsInit = false;

	private boolean hasFlash = false;
	private boolean flashOn = false;
	/**
	 * Sentinel that applyFlashMode returns when flash is requested but the camera lists none of
	 * torch, on or red-eye. It is compared by value and is never passed to the camera.
	 */
	private String flashOffMode = "FLASH_MODE_NONE";
	List<String> supportedFlashModes;

	/**
	 * Returned by setFlashLightModeUI when a previous flash change is still pending.
	 */
	private String flashInitMode = "FLASH_MODE_INITTING";

	/**
	 * Device rotation snapped to a multiple of 90 by the orientation callback. It is -1 until the
	 * first sensor report, and computeDisplayOrientation reads it to pick the recording
	 * orientation hint.
	 */
	private int orientationDegrees = -1;
	private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

	private boolean isVideoMode = true;
	/**
	 * Blocks new rotations for one second after each applied rotation, so the control animations
	 * are not restarted midway.
	 */
	private boolean orientationChanging = false;
	private SoundEntity currentSound;

	private final int frameRate = 15;

	/**
	 * Pair filled by computeDisplayOrientation. Index 0 is the display angle; index 1 is the
	 * front-camera angle before mirroring, and stays 0 for back cameras.
	 */
	private int[] videoAngle = new int[] {};
	/**
	 * Set by onBackPressed before it releases the camera, and cleared in onResume. initCamera
	 * refuses to run while it is set.
	 */
	private boolean isFinishing = false;

	private OrientationListener orientationHelper;
	private String intentAction;

	private boolean zooming = false;
	/**
	 * Change in finger distance, in pixels, needed before a pinch starts zooming. On a
	 * 1080-pixel-wide screen this is 36, and zoomStepFine is 18, the distance per zoom step once
	 * zooming has begun.
	 */
	private final int zoomStep = VideoEditorApplication.getScreenWidth(this, true) / 30;
	private final int zoomStepFine = VideoEditorApplication.getScreenWidth(this, true) / 60;
	/**
	 * 视频预览视图触摸模式
	 */
	private int touchMode = 0;

	/**
	 * touchMode value set when a second finger lands more than 10 pixels from the first. Only in
	 * this mode does ACTION_MOVE zoom.
	 */
	private final static int TOUCH_MODE_ZOOM = 0x02;

	/**
	 * 触摸焦点位置
	 */
	private PointF touchPoint = new PointF();
	/**
	 * 触摸缩放上个两点距离
	 */
	private float lastDistance = 1.0f;
	/**
	 * 音频服务
	 */
	private CaptureAudioService captureAudioService;

	/**
	 * On connect, stores the service and marks CaptureAudioService.isBound, which the recording
	 * thread waits on. It passes the current sound and prepares playback if recording already
	 * started before the bind finished.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.debug(logTag,
					"onServiceConnected =============绑定成功============");
			captureAudioService = ((CaptureAudioService.LocalBinder) service)
					.getService();
			CaptureAudioService.isBound = true;
			if (captureAudioService != null) {
				captureAudioService.setSoundEntity(currentSound);
				if (isRecording) {
					captureAudioService.prepare();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.debug(logTag,
					"onServiceDisconnected=============断开绑定============");
			captureAudioService = null;
		}
	};

	OrientationListener.OrientationCallback orientationListener = // 通过传感器方向变换来控制相应页面方向变换
	new OrientationListener.OrientationCallback() {
		@Override
		public void onOrientationChanged(int degrees) {
			LogUtil.debug(logTag, "onOrientationChanged-1:" + degrees);
			// Rounds the sensor angle to the nearest quarter turn. For example, 130 becomes (175 /
			// 90) * 90 = 90, giving LANDSCAPE_REVERSE, and 320 becomes 360 % 360 = 0, giving
			// PORTRAIT. Both 0 and 180 map to portrait, so an upside-down device keeps the
			// portrait layout.
			orientationDegrees = ((degrees + 45) / 90 * 90) % 360;
			LogUtil.debug(logTag, "onOrientationChanged-2:" + orientationDegrees);

			ScreenOrientation newOrientation = ScreenOrientation.PORTRAIT;
			switch (orientationDegrees) {
			case 0:
			case 180:
			case 360:
				newOrientation = ScreenOrientation.PORTRAIT;
				break;
			case 90:
				newOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
				break;
			case 270:
				newOrientation = ScreenOrientation.LANDSCAPE;
				break;
			}

			if (orientation != newOrientation && !orientationChanging) { // 方向变化后开始
				// fromDegrees is the angle of the layout being left; the toolbox adapter uses it
				// as the start of its rotation.
				int fromDegrees = 0;
				switch (orientation) {
				case LANDSCAPE:
					fromDegrees = 270;
					break;
				case LANDSCAPE_REVERSE:
					fromDegrees = 90;
					break;
				case PORTRAIT:
					fromDegrees = 0;
					break;
				}
				orientation = newOrientation;

				orientationChanging = true;
				// 界面转动逻辑处理

				applyOrientation(orientation, fromDegrees);

				// Clears the lock after one second. Changes reported within that second are
				// dropped, and the next sensor report after it is applied.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						orientationChanging = false;
					}
				}, 1000);
			}
		}
	};

	private boolean isFromChoose = false;

	private int recordCount = 0;
	private int filteredCount = 0;
	private int soundCount = 0;

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			LogUtil.debug(logTag, "myShutterCallback:onShutter...");
		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera1) {
			LogUtil.debug(logTag, "myRawCallback:onPictureTaken...");
		}
	};

	/**
	 * Saves a JPEG capture. It decodes the bytes, stops preview, writes the bitmap at quality 100
	 * into the capture directory under a millisecond-stamped name, and records it in the three
	 * result lists with a null sound. Preview restarts and isPictureTaking clears whether or not
	 * decoding succeeded.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera1) {
			LogUtil.debug(logTag, "myJpegCallback:onPictureTaken...");
			// 创建后未启动
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Bitmap bitmap;
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				camera1.stopPreview();
			} else {
				bitmap = null;
			}
			if (bitmap != null) {
				String dirPath = PathConfig.getCaptureDir();
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String imagePath = dirPath + "VideoShow_"
						+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
				FileUtil.saveBitmap(bitmap, imagePath, 100);
				// A path is added only if the file now exists and is not already listed. A failed
				// save or a name collision therefore adds nothing to any of the three lists,
				// keeping them the same length.
				if (FileUtil.isFileExist(imagePath) && !recordedPaths.contains(imagePath)) {
					recordedPaths.add(imagePath);
					recordedFilters.add(new Integer(filterIndex));
					recordedSounds.add(null);
				}
			}
			camera1.startPreview();
			isPictureTaking = false;
		}
	};

	final int pictureState = 0;

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera1) {
			BitmapFactory.decodeByteArray(data, 0, data.length);
			camera1.stopPreview();
			camera1.startPreview();
			cameraReady = true;
		}
	};

	int flashIconRes = 0;

	/**
	 * Message what 0 on uiHandler hides the zoom readout; setZoom schedules it 2.5 s after each
	 * zoom.
	 */
	private final int hideZoomMessage = 0;
	private final int tickMessage = 1;

	/**
	 * Runs on the main thread. Besides message 0, it carries posted runnables such as toasts from
	 * worker threads and the first recording tick.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 隐藏缩放倍率提示
				if (zoomLayout != null && zoomLayout.getVisibility() == View.VISIBLE) {
					zoomLayout.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 1 re-posts recordTicker, which schedules the next message 1. Together they form a
	 * 100 ms loop that ends once isRecording is false.
	 */
	Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				post(recordTicker);
				break;
			default:
				break;
			}
		}
	};

	private long lastStorageCheck = 0;

	/**
	 * While recording, each run schedules the next tick first and then adds 100 ms to the shown
	 * duration. The first run is posted one second after recording starts.
	 */
	private Runnable recordTicker = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				tickHandler.sendEmptyMessageDelayed(1, 100);
				recordedMillis = recordedMillis + 100;
				durationText.setText(SystemUtility.getTimeMinSecFormt(recordedMillis));
				// 每两秒检查一次剩余空间，不足时停止录制
				if (System.currentTimeMillis() - lastStorageCheck > 2000) {
					// Storage path 2 is used when external storage is present, otherwise 1. A
					// free-space value below 10 stops the recording through
					// startRecordVideos(false), and the tip toast follows 2.5 s later.
					// lastStorageCheck starts at 0, so the first tick checks at once.
					if (FileUtil.getFreeSpace(PathConfig.getDirPath(VideoEditorApplication
							.hasExternalStorage() ? 2 : 1)) < 10) {
						startRecordVideos(false);
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(R.string.camera_freememory_space_no_shooting_tip);
							}
						}, 2500);
					}
					lastStorageCheck = System.currentTimeMillis();
				}
			}
		}
	};

	final int recordTickMessage = 1;

	/**
	 * Reads the launch flags and measures the display into short and long sides, which are later
	 * used for the preview player and the preview size search. Views are built before listeners
	 * are wired, because initListeners dereferences them. The camera is not opened here; that
	 * waits for window focus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(logTag, "onCreate begin");
		super.onCreate(savedInstanceState);
		intentAction = getIntent().getAction();
		orientationHelper = new OrientationListener(this, orientationListener);

		isFromChoose = getIntent().getBooleanExtra("isFromChoose", false);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		shortSide = Math.min(screenHeight, screenWidth);
		longSide = Math.max(screenHeight, screenWidth);

		rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_camera, null);

		setContentView(rootView);
		gestureDetector = new GestureDetector(this, this);
		initViews();
		initListeners();
		initStorage();
		initToolbox();
		if (MainActivity.sVideoCaptureIntent) {
			MobclickAgent.onEvent(this, "OUTSIDE_SHOOT_CLICK", logTag);
		}
	}

	/**
	 * Rebuilds previewSizeOptions; the label list that initVideoSizes returns is discarded here.
	 */
	private void refreshVideoSizes() {
		initVideoSizes();
		if (!isVideoMode) {
		}
	}

	private void refreshPictureSizes() {
		initPictureSizes();
		if (isVideoMode) {
		}
	}

	/**
	 * Matches on height only: the first entry with the same height decides the answer, and with
	 * matchWidth its width must match too. For [1280×720, 640×480], searching 960×720 gives true
	 * without matchWidth and false with it. Null or empty lists give false.
	 */
	private boolean containsSize(List<Camera.Size> list, Camera.Size searchSize,
			boolean matchWidth) {
		if (list == null || list.size() == 0) {
			return false;
		}
		boolean isFind = false;
		for (int i = 0, size = list.size(); i < size; i++) {
			Camera.Size size0 = list.get(i);
			if (searchSize.height == size0.height) {
				// 以第一个同高的尺寸为准
				if (matchWidth) {
					isFind = searchSize.width == size0.width;
				} else {
					isFind = true;
				}
				break;
			}
		}
		return isFind;
	}

	/**
	 * Picks the recording size options. With more than defaultPreviewSizes camera sizes, each
	 * preferred size in order is mapped to the camera's closest size and kept unless a kept size
	 * has the same height, stopping at three. Otherwise the options stay empty, and the second
	 * loop copies every supported size whose height is new. Returns a width×height label for each
	 * size walked in the second loop.
	 */
	private List<String> initVideoSizes() {
		List<String> supportedPreviewSizesList = new ArrayList<String>();
		Camera.Size size0, size1;
		int j = 0, count;
		int[][] preferSizes = new int[][] { { 1280, 720 }, { 864, 480 },
				{ 800, 480 }, { 720, 480 }, { 640, 480 }, { 480, 320 },
				{ 352, 288 }, { 320, 240 }, { 176, 144 } };
		// 从确定预览分辨率
		previewSizeOptions.clear();
		if (defaultPreviewSizes < supportedVideoSizes.size()) {
			for (j = 0; j < preferSizes.length; j++) {
				size0 = CameraUtil.findClosestSize(supportedVideoSizes,
						preferSizes[j][0], preferSizes[j][1]);
				if (!containsSize(previewSizeOptions, size0, false)) {
					previewSizeOptions.add(size0);
				} else {
					continue;
				}
				if (previewSizeOptions.size() >= defaultPreviewSizes) {
					break;
				}
			}
		}
		String pref;
		List<Camera.Size> sourceSizes = supportedVideoSizes;
		// When the preference pass chose sizes, the second loop only labels them, since each one
		// is already contained.
		if (previewSizeOptions.size() > 0) {
			sourceSizes = previewSizeOptions;
		}
		for (j = 0, count = sourceSizes.size(); j < count; j++) {
			size1 = sourceSizes.get(j);
			size0 = size1;
			pref = size0.width + "×" + size0.height;
			if (!containsSize(previewSizeOptions, size1, false)) {
				previewSizeOptions.add(size1);
			}
			supportedPreviewSizesList.add(pref);
		}
		return supportedPreviewSizesList;
	}

	/**
	 * Applies the same selection as initVideoSizes to the camera's picture sizes and
	 * pictureSizeOptions, with a preference list that reaches larger still-photo sizes.
	 */
	private List<String> initPictureSizes() {
		List<String> supportedPictureSizesList = new ArrayList<String>();
		Camera.Size size0, size1;
		int j = 0, count;
		int[][] preferSizes = new int[][] { { 3264, 2448 }, { 2592, 1944 },
				{ 2048, 1536 }, { 1920, 1080 }, { 1280, 720 }, { 720, 480 },
				{ 640, 480 }, { 480, 320 }, { 352, 288 }, { 320, 240 },
				{ 176, 144 } };
		// 从确定预览分辨率
		pictureSizeOptions.clear();
		if (defaultPictureSizes < supportedPictureSizes.size()) {
			for (j = 0; j < preferSizes.length; j++) {
				size0 = CameraUtil.findClosestSize(supportedPictureSizes,
						preferSizes[j][0], preferSizes[j][1]);
				if (!containsSize(pictureSizeOptions, size0, false)) {
					pictureSizeOptions.add(size0);
				} else {
					continue;
				}
				if (pictureSizeOptions.size() >= defaultPictureSizes) {
					break;
				}
			}
		}
		String pref;
		List<Camera.Size> sourceSizes = supportedPictureSizes;
		if (pictureSizeOptions.size() > 0) {
			sourceSizes = pictureSizeOptions;
		}
		for (j = 0, count = sourceSizes.size(); j < count; j++) {
			size1 = sourceSizes.get(j);
			size0 = size1;
			pref = size0.width + "×" + size0.height;
			if (!containsSize(pictureSizeOptions, size1, false)) {
				pictureSizeOptions.add(size1);
			}
			supportedPictureSizesList.add(pref);
		}
		return supportedPictureSizesList;
	}

	/**
	 * Returns to the default camera and forces the next initCamera to reopen it and wait for a new
	 * surface texture. It also empties the shared duration cache.
	 */
	void resetCameraState() {
		cameraIndex = CameraUtil.getDefaultCameraIndex(0);
		cameraReady = false;
		surfaceTextureReady = false;
		flashOn = false;
		DurationCache.durationMap.clear();
	}

	void initStorage() {
		resetCameraState();
		recordDir = new File(PathConfig.getCaptureDir());
	}

	/**
	 * While recording, hides navigation, back, filter, music, pip and switch, and the music banner
	 * when a sound is set, then shows the duration panel and marker. The reverse restores them,
	 * but leaves materialButton GONE and leaves hiding the duration panel to the caller.
	 */
	public void updateRecordingUi(boolean recording) {
		if (recording) {
			toggleButton.setSelected(true);
			navigationLayout.setVisibility(View.GONE);
			backArrow.setVisibility(View.INVISIBLE);
			filterButton.setVisibility(View.INVISIBLE);

			if (currentSound != null) {
				musicInfoLayout.setVisibility(View.INVISIBLE);
			}
			materialButton.setVisibility(View.INVISIBLE);
			musicButton.setVisibility(View.INVISIBLE);
			pipButton.setVisibility(View.INVISIBLE);
			switchShootButton.setVisibility(View.INVISIBLE);

			if (recDurationLayout.getVisibility() != View.VISIBLE) {
				recDurationLayout.setVisibility(View.VISIBLE);
			}
			recMarker.setVisibility(View.VISIBLE);

		} else {
			toggleButton.setSelected(false);
			navigationLayout.setVisibility(View.VISIBLE);
			backArrow.setVisibility(View.VISIBLE);
			if (currentSound != null) {
				musicInfoLayout.setVisibility(View.VISIBLE);
			}
			filterButton.setVisibility(View.VISIBLE);
			materialButton.setVisibility(View.GONE);
			musicButton.setVisibility(View.VISIBLE);
			pipButton.setVisibility(View.VISIBLE);
			switchShootButton.setVisibility(View.VISIBLE);
			recMarker.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 是否开始录制
	 * 
	 * @param startRecord
	 */
	public boolean startRecordVideos(boolean startRecord) {
		// With true, opens the camera if needed, checks free space, then prepares and starts
		// MediaRecorder. With false, stops and releases the recorder, moves the file into place,
		// and leaves the screen on success. Returns true only when the requested action completed;
		// a failed start cleans up by calling itself with false.
		LogUtil.debug(logTag, "CameraActivity.startRecordVideos startRecord:"
				+ startRecord);
		boolean taskSuccess = false;

		if (startRecord) {
			boolean isStartRecord = true;
			// A camera released by onStop or a switch is reopened here, with cameraReady cleared
			// so that initCamera really opens one.
			if (camera == null) {
				cameraReady = false;
				initCamera(surfaceTexture);
			}
			if (camera == null) {
				ToastUtil.show(R.string.camera_recording_failed);
				isStartRecord = false;
			} else {
				double free_space = FileUtil.getFreeSpace(PathConfig
						.getDirPath(VideoEditorApplication
								.hasExternalStorage() ? 2 : 1));
				// Free space below 10 refuses to start. From 10 up to 50, recording starts with a
				// low-space warning.
				if (free_space < 10) {
					ToastUtil.show(R.string.camera_freememory_space_no_tip);
					isStartRecord = false;
				} else if (free_space >= 10 && free_space < 50) {
					ToastUtil
							.show(R.string.camera_freememory_space_low_tip);
				}
			}

			if (isStartRecord) {
				updateRecordingUi(startRecord);

				if (currentSound != null) {
					LogUtil.debug(null, "TestTime start to play audio");
					prepareAudioService();
				}
				recDurationLayout.setVisibility(View.VISIBLE);

				// The recorder is reused after reset when one exists; the stop branch nulls it
				// after releasing it.
				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
				} else {
					mediaRecorder.reset();
				}
				// Preview is stopped around CameraUtil.beforeRecord and then restarted before
				// MediaRecorder takes the camera. A failure here is only logged, and recording
				// still proceeds.
				try {
					camera.stopPreview();
					CameraUtil.beforeRecord(camera);
					camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// MediaRecorder needs this order: camera, then audio and video sources, then
					// setProfile (which sets output format and encoders), then output file and
					// video size, then prepare and start.
					mediaRecorder.setCamera(camera);
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

					CamcorderProfile profile = null;

					videoAngle = computeDisplayOrientation(cameraIndex, camera);
					LogUtil.debug(logTag, "videoAngle:[" + videoAngle[0] + ","
							+ videoAngle[1] + "]");

					// Worked cases: a back camera mounted at 90, held upright, gives [90,0] and
					// hint 90. The same camera with orientationDegrees 90 gives [0,0], which takes
					// this branch and becomes 180 − 0 = 180, or 0 on models matching the checked
					// name. A front camera's unmirrored angle in videoAngle[1] wins whenever it is
					// non-zero.
					if (videoAngle[0] % 180 == 0) {
						if (LocaleUtil.getDeviceModel().contains("SM-T")) {
							mediaRecorder.setOrientationHint(Math
									.abs(videoAngle[0]));
						} else { 
							mediaRecorder.setOrientationHint(Math
									.abs(180 - videoAngle[0]));
						}

					} else {
						if (videoAngle[1] != 0) {
							mediaRecorder.setOrientationHint(videoAngle[1]);
						} else {
							mediaRecorder.setOrientationHint(videoAngle[0]);
						}
					}
					// Uses the high-quality profile for this camera index, falling back to low; if
					// both are null, no profile is set.
					profile = CamcorderProfile.get(cameraIndex,
							CamcorderProfile.QUALITY_HIGH);

					if (profile == null) {
						profile = CamcorderProfile.get(cameraIndex,
								CamcorderProfile.QUALITY_LOW);
					}
					if (profile != null) {
						mediaRecorder.setProfile(profile);
					}

					// The raw file name is a 17-digit millisecond timestamp with a .3gp extension;
					// moveRecordedFile later renames it and keeps that extension.
					try {
						recordFile = new File(
								recordDir,
										new SimpleDateFormat(
												"yyyyMMddHHmmssSSS")
												.format(new Date()) + ".3gp");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaRecorder
							.setOutputFile(recordFile.getAbsolutePath());
					mediaRecorder.setPreviewDisplay(null);
					// Overrides the profile's frame size with videoPreviewSize, the size chosen in
					// initCamera.
					mediaRecorder.setVideoSize(videoPreviewSize.getWidth(),
							videoPreviewSize.getHeight());
					mediaRecorder
							.setOnInfoListener(new MediaRecorder.OnInfoListener() {
								@Override
								public void onInfo(MediaRecorder mr, int what,
										int extra) {
									LogUtil.debug(null,
											"TestTime recorder onInfo what:"
													+ what + " extra:" + extra);
									LogUtil.debug(logTag, "setOnInfoListener what:"
											+ what + " extra:" + extra);
								}
							});
					mediaRecorder
							.setOnErrorListener(new MediaRecorder.OnErrorListener() {
								@Override
								public void onError(MediaRecorder mr,
										int what, int extra) {
									LogUtil.debug(logTag,
											"setOnErrorListener what:" + what);
								}
							});
					// isRecorderPreparing is a static flag shared with CaptureAudioService; it is
					// cleared once prepare has returned.
					mediaRecorder.prepare();
					CaptureAudioService.isRecorderPreparing = false;
					if (currentSound != null) {
						// 声音有准备之后开始录制，保证音视频的同步
						final MediaRecorder recorder = mediaRecorder;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									LogUtil.debug(null,
											"TestTime recorder want to start---111");
									while ((!CaptureAudioService.isPrepared
											|| !CaptureAudioService.isBound)
											&& recorder == mediaRecorder) {
										LogUtil.debug(null,
												"TestTime recorder sleep~");
										Thread.sleep(10);
									}
									synchronized (recorder) {
										if (recorder != mediaRecorder) {
											return;
										}
										recorder
												.start();
									}
									uiHandler.post(new Runnable() {
										@Override
										public void run() {
											LogUtil.debug(null,
													"TestTime recorder want to start---222");
											if (captureAudioService != null) {
												LogUtil.debug(null,
														"TestTime recorder want to start---333");
												captureAudioService
														.play();
											}
											LogUtil.debug(null,
													"TestTime recorder want to start---444");
										}
									});
									LogUtil.debug(null,
											"TestTime recorder want to start---555");
								} catch (Exception e) {
									e.printStackTrace();
									uiHandler.post(new Runnable() {
										@Override
										public void run() {
											startRecordVideos(false);
										}
									});
								}
							}
						}).start();
					} else {
						mediaRecorder.start();
					}
					LogUtil.debug(null, "TestTime recorder start");
				} catch (Exception e) {
					e.printStackTrace();
					startRecordVideos(false);
					return false;
				}

				// The first tick runs after one second on uiHandler; later ticks chain through
				// tickHandler every 100 ms.
				uiHandler.postDelayed(recordTicker, 1000);
				LogUtil.debug(logTag, "开始录制");
				navigationLayout.setBackgroundColor(0);
				// Flips false to true. The start branch is entered only while isRecording is
				// false, from the record button or the permission result.
				isRecording = !isRecording;
				taskSuccess = true;
			}

		} else {
			// The stop branch also runs when nothing is recording, for example from onStop or a
			// failed start. Each step is wrapped, so a missing recorder, camera or file only logs.
			durationText.setText("00:00.0");
			recordedMillis = 0;
			recDurationLayout.setVisibility(View.GONE);
			navigationLayout
					.setBackgroundResource(R.drawable.bt_capture_bar_bg);

			boolean isSuccess = false;

			// The recorder is nulled even when stop throws, so the next start builds a fresh one.
			try {
				if (mediaRecorder != null) {
					MediaRecorder recorder = mediaRecorder;
					synchronized (recorder) {
						mediaRecorder = null;
						recorder.stop();
						recorder.release();
					}
				}
				mediaRecorder = null;
			} catch (Exception e) {
				mediaRecorder = null;
				e.printStackTrace();
			}
			try {
				try {
					if (camera != null) {
						CameraUtil.afterRecord(camera);
						camera.stopPreview();
						camera.startPreview();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pauseAudioService();
				// 将生成的录制文件,移动到指定位置
				isSuccess = moveRecordedFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

			isRecording = false;
			updateRecordingUi(isRecording);

			// initCamera returns at once while cameraReady is still true, so this reopens the
			// camera only if it was lost. It runs after isRecording is cleared, because initCamera
			// refuses to run while recording.
			try {
				initCamera(surfaceTexture);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On success, the newest path is the last list entry and is media-scanned. Then either
			// the whole list goes back to the chooser, or the single clip opens the share screen;
			// both paths leave this activity.
			if (isSuccess) {
				LogUtil.debug(logTag, "录制完成，已保存");
				new MediaScanner(this, new File(
						recordedPaths.get(recordedPaths.size() - 1)));

				MobclickAgent.onEvent(this, "SHOOT_SUCCESS", "老界面");

				if (isFromChoose) {
					returnCaptureResult();
					taskSuccess = true;
				} else {
					gotoShareResult(recordedPaths.get(recordedPaths.size() - 1));
					taskSuccess = true;
				}

			} else {
				LogUtil.debug(logTag, "录制失败");

				ToastUtil.show(R.string.camera_recording_failed);
				// Also clears the shared CaptureAudioService.isPlaying flag on failure;
				// pauseAudioService has already cleared it on this path.
				CaptureAudioService.isPlaying = false;
			}

		}
		return taskSuccess;
	}

	/**
	 * Wraps the clip in a fresh project database in project directory 3 and sends it to
	 * ShareResultActivity with extras marking an export that came from shooting, then finishes
	 * this screen.
	 */
	private void gotoShareResult(String videoPath) {
		// 直接跳转分享页面
		Intent i = new Intent(this, ShareResultActivity.class);
		VideoEditorApplication.shareStartMode = 0;
		i.putExtra("export2share", true);

		i.putExtra("path", videoPath);
		i.putExtra("trimOrCompress", false);

		// 创建新的数据库
		String projectPath = PathConfig.getProjectDir(3);
		String fileName = PathConfig.getProjectFileName();
		File file = new File(projectPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		MediaDatabase mediaDatabase = new MediaDatabase(
				projectPath, fileName);
		mediaDatabase.addClip(videoPath, "video");
		i.putExtra("date", mediaDatabase);
		i.putExtra("editorType", "facrui_camera");

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("isFromShoot", true);
		startActivity(i);
		finish();
	}

	/**
	 * Renames the raw recording into the capture directory as VideoShow_ plus a millisecond
	 * timestamp, keeping its extension. Returns true once the rename succeeds, unless the clip's
	 * duration comes out non-positive; then the file is deleted and false is returned. A kept clip
	 * is appended once to the three parallel lists and the counters.
	 */
	protected boolean moveRecordedFile() {
		boolean result = false;
		String dirPath = PathConfig.getCaptureDir();
		String filename = "VideoShow_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		String extension = FileUtil.getExtension(recordFile.getAbsolutePath());
		String filenameFinal = filename + "." + extension;
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File videoClipFile = new File(dirPath, filenameFinal);
		if (recordFile.exists()) {
			if (recordFile.renameTo(videoClipFile)) {
				result = true;
				String sourcePath = videoClipFile.getAbsolutePath();
				try {
					// Duration comes from RotationUtil; a negative value falls back to element 3
					// of Tools.getVideoRealWidthHeight. If either lookup throws, the clip is still
					// kept, just without a cached duration.
					int duration = RotationUtil.getDuration(sourcePath);
					if (duration < 0) {
						int[] widthHeight = Tools
								.getVideoRealWidthHeight(sourcePath);
						duration = widthHeight[3];
					}
					if (duration <= 0) {
						// 录制视频不支持
						videoClipFile.delete();
						return false;
					}
					DurationCache.durationMap.put(sourcePath,
							duration);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// recordCount, filteredCount and soundCount count clips, clips with a non-zero
				// filter index, and clips recorded with music.
				if (!recordedPaths.contains(sourcePath)) {
					recordedPaths.add(sourcePath);
					recordCount++;
					recordedFilters.add(new Integer(filterIndex));
					if (filterIndex > 0) {
						filteredCount++;
					}
					recordedSounds.add(currentSound);
					if (currentSound != null) {
						soundCount++;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Looks up every control and sets needsInit so the first focus gain builds the preview player.
	 * Flash support is read from the system feature list, because the camera is not open yet at
	 * this point.
	 */
	private void initViews() {
		openGlContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		needsInit = true;

		toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
		backArrow = (RotateImageView) findViewById(R.id.bt_back_arrow);
		switchShootButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);

		recRotateLayout = (RotateViewGroup) findViewById(R.id.rec_rotate_layout);
		recRotateLayout.setRecycle(false);
		recDurationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
		recDurationLayout.setVisibility(View.INVISIBLE);
		zoomLayout = (LinearLayout) findViewById(R.id.ln_zoom);
		zoomLayout.setVisibility(View.INVISIBLE);

		recMarker = (ImageView) findViewById(R.id.iv_rec_marker);
		durationText = (TextView) findViewById(R.id.tv_duration);
		zoomText = (TextView) findViewById(R.id.tv_zoom);

		navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);
		bottomLayout = (LinearLayout) findViewById(R.id.ln_bottom);

		pipButton = (RotateImageView) findViewById(R.id.bt_pip);
		musicInfoLayout = (LinearLayout) findViewById(R.id.ll_music_info);
		musicNameText = (TextView) findViewById(R.id.tv_music_name);
		deleteMusicButton = (ImageView) findViewById(R.id.iv_delete_music);
		materialButton = (RotateImageView) findViewById(R.id.bt_material);
		filterButton = (RotateImageView) findViewById(R.id.bt_filter);
		musicButton = (RotateImageView) findViewById(R.id.bt_music);

		captureModeLayout = (LinearLayout) findViewById(R.id.ln_capture_mode);
		videoModeButton = (Button) findViewById(R.id.bt_capture_mode_video);
		photoModeButton = (Button) findViewById(R.id.bt_capture_mode_photo);

		videoModeButton.setSelected(true);
		// Positions the mode selector for video mode, matching the video button selected just
		// above.
		updateCaptureModeMargin(true);

		if (!hasFlash) {
			PackageManager pm = getPackageManager();
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			for (FeatureInfo f : features) {
				if ((PackageManager.FEATURE_CAMERA_FLASH).equals(f.name)) {
					// 判断设备是否支持闪光灯
					hasFlash = true;
					break;
				}
			}
		}
		if (!hasFlash) {
		}

	}

	/**
	 * Parent containers share the handlers of the small icons they wrap, so tapping either one
	 * reaches the same onClick case.
	 */
	private void initListeners() {

		backArrow.setOnClickListener(this);
		switchShootButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		deleteMusicButton.setOnClickListener(this);
		materialButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		pipButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		videoModeButton.setOnClickListener(this);
		photoModeButton.setOnClickListener(this);

		findViewById(R.id.bt_back_parent).setOnClickListener(this);
		findViewById(R.id.bt_switch_shoot_parent).setOnClickListener(this);
		findViewById(R.id.bt_music_parent).setOnClickListener(this);
		findViewById(R.id.bt_pip_parent).setOnClickListener(this);

		openGlContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Feeds the gesture detector but returns false, so the mode buttons still receive their
		// clicks.
		OnTouchListener gestureTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		};
		captureModeLayout.setOnTouchListener(gestureTouchListener);
		videoModeButton.setOnTouchListener(gestureTouchListener);
		photoModeButton.setOnTouchListener(gestureTouchListener);
	}

	/**
	 * Builds the filter popup only once. Choosing a filter marks it in the adapter, applies it to
	 * every clip of mediaDatabase, and asks the clip manager to refresh. applyFilter also updates
	 * filterIndex, so later captures record that index. Dismissing the popup brings the bottom bar
	 * back.
	 */
	private void initToolbox() {

		if (toolboxPopup == null) {
			LinearLayout toolboxLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(
					R.layout.popup_camera_toolbox, null);
			toolboxListView = (HorizontalListView) toolboxLayout
					.findViewById(R.id.list_fx);
			toolboxPopup = new PopupWindow(toolboxLayout,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			toolboxPopup
					.setAnimationStyle(R.style.push_bottom_animation);
			toolboxPopup.setFocusable(true);
			toolboxPopup.setTouchable(true);
			toolboxPopup.setOutsideTouchable(true);
			toolboxPopup.setBackgroundDrawable(new ColorDrawable(0));
			toolboxPopup.update();
			toolboxPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							setBottomBarVisible(true, false);
						}
					});

			ImageButton dismissButton = (ImageButton) toolboxLayout
					.findViewById(R.id.bt_dismiss_toolbox);
			dismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolboxPopup.dismiss();
				}
			});

			List<EffectItem> filterList = null;
			filterList = EditorSetup.getFxItems(this);
			final EffectAdapter2 adapter = new EffectAdapter2(this,
					filterList);
			toolboxListView.setAdapter(adapter);
			toolboxListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, long id) {

					adapter.setSelectedIndex(position);
					if (mediaDatabase != null) {
						for (MediaClip clip : mediaDatabase.getClipArray()) {
							applyFilter(clip, position);
						}
					}
					videoEditor.setMediaDatabase(mediaDatabase);
					videoEditor.refresh(true, 9);
				}
			});
		}
	}

	/**
	 * Tag 0 shows the filter list; any other tag shows only the popup frame. The y offset lifts
	 * the popup above any area below the visible window frame: a 1920-pixel decor view whose
	 * visible frame ends at 1794 gives an offset of 126.
	 */
	private void showToolbox(int tag) {

		if (tag == 0) {
			toolboxListView.setVisibility(View.VISIBLE);
		} else {
			toolboxListView.setVisibility(View.INVISIBLE);
		}
		setBottomBarVisible(false, false);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = getWindow().getDecorView().getHeight();
		toolboxPopup.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height - frame.bottom);
	}

	/**
	 * Hiding sets INVISIBLE at once. When an animation is requested, it slides the bar by its
	 * measured height and sets INVISIBLE again at the end, because fill-after is off. Every call
	 * shown passes false for withAnimation.
	 */
	private void setBottomBarVisible(boolean visible, boolean withAnimation) {
		bottomLayout.setVisibility(View.VISIBLE);
		if (!visible) {
			bottomLayout.setVisibility(View.INVISIBLE);
		}

		if (withAnimation) {
			int endY = 0, startY = 0;
			int height = bottomLayout.getMeasuredHeight();
			if (visible) {
				startY = height;
				endY = 0;
			} else {
				startY = 0;
				endY = height;
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					startY, // from x, to x, from y, to y
					endY);
			animation.setDuration(300);
			animation.setFillAfter(false);
			if (!visible) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomLayout.setVisibility(View.INVISIBLE);
					}
				});
			}
			bottomLayout.startAnimation(animation);
		}
	}

	/**
	 * Slides the selector by half the layout width, right for video and left for photo. At the end
	 * it swaps the selected button and sets the matching margin, so the layout stays where the
	 * animation left it.
	 */
	private void switchCaptureMode(final boolean isVideoMode) {
		this.isVideoMode = isVideoMode;
		int width = getResources().getDimensionPixelSize(
				R.dimen.capture_mode_lay_width) / 2;
		if (!isVideoMode) {
			width = -width;
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(0,
				width, 0, 0);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(false);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						captureModeLayout.clearAnimation();
						videoModeButton.setSelected(isVideoMode);
						photoModeButton.setSelected(!isVideoMode);
						if (CameraActivity.this.isVideoMode) {

						}
						updateCaptureModeMargin(isVideoMode);
					}
				});
		captureModeLayout.startAnimation(translateAnimation);
	}

	/**
	 * The two margins differ by half the layout width, the same distance the animation moves. For
	 * a 1080-pixel screen and a 400-pixel layout, video gives 540 − 100 = 440 and photo gives 540
	 * − 300 = 240.
	 */
	private void updateCaptureModeMargin(boolean isVideoMode) {
		int width = getResources().getDimensionPixelSize(
				R.dimen.capture_mode_lay_width);
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captureModeLayout
				.getLayoutParams();
		if (isVideoMode) {
			layoutParams.leftMargin = screenWidth / 2 - width / 4;
		} else {
			layoutParams.leftMargin = screenWidth / 2 - width * 3 / 4;
		}
		captureModeLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.bt_back_arrow:
		// Marks the result as cancelled before leaving. If a recording is running, onBackPressed
		// stops it instead of leaving.
		case R.id.bt_back_parent:
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.bt_capture_mode_video:
			if (!videoModeButton.isSelected()) {
				switchCaptureMode(true);
			}
			break;
		case R.id.bt_capture_mode_photo:
			if (!photoModeButton.isSelected()) {
				switchCaptureMode(false);
			}
			break;
		// Request code 1 is answered in onActivityResult, which installs the picked sound.
		case R.id.bt_music_parent:
		case R.id.bt_music:
			MobclickAgent.onEvent(this, "SHOOT_MUSIC_CLICK", "老界面");
			Intent intent = new Intent(this, MusicActivityNew.class);
			intent.putExtra("REQUEST_CODE", 1);
			intent.putExtra("serializableImgData", mediaDatabase);
			startActivityForResult(intent, 1);
			break;

		case R.id.bt_filter:
			showToolbox(0);
			break;
		case R.id.bt_material:
			showToolbox(0);
			break;

		case R.id.bt_pip:
		case R.id.bt_pip_parent:
			// Opens another app when its package is installed. Otherwise it builds an app-store
			// page intent, using the store app's activity when the store is present and a market
			// URI when it is not. A failure to start is only logged.
			try {
				PackageManager packageManager = getPackageManager();

				Intent launchIntent = packageManager
						.getLaunchIntentForPackage("com.obsavel.vcamera");
				if (launchIntent == null) {
					MobclickAgent.onEvent(this, "SHOOT_VIDEO_PIP_CLICK",
							"跳转GP");
					if (VideoEditorApplication.hasGooglePlay()) {
						launchIntent = new Intent();
						launchIntent
								.setClassName("com.android.vending",
										"com.android.vending.AssetBrowserActivity");
						launchIntent
								.setData(Uri
										.parse("https://play.google.com/store/apps/details?id=com.obsavel.vcamera&referrer=utm_source%3Dvideoshow_camera"));
					} else {
						launchIntent = new Intent();
						launchIntent
								.setData(Uri
										.parse("market://details?id=com.obsavel.vcamera"));
					}

				} else {
					MobclickAgent.onEvent(this, "SHOOT_VIDEO_PIP_CLICK",
							"跳转应用");
				}
				launchIntent.setAction("android.intent.action.VIEW");
				startActivity(launchIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;

		case R.id.bt_switch_shoot:
		case R.id.bt_switch_shoot_parent:
			MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_SWICTH_CAMERA");
			// On a single-camera device only a tip is shown.
			if (CameraUtil.getCameraCount() == 1) {

				MobclickAgent.onEvent(this, "CAMERA_SHOOT_ONLY_ONE_CAMERA");

				ToastUtil.show(R.string.camera_util_only_one_camera_tip);
			} else {
				if (isSwitching) {
					ToastUtil.show(R.string.camera_switch_waitting);
				} else {
					try {
						isSwitching = true;
						// The open camera is released only when it is ready, and the index then
						// alternates between 0 and 1. If the camera was not ready, the index stays
						// the same and initCamera retries that camera.
						if (cameraReady) {
							if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
							}
							cameraIndex = (cameraIndex + 1) % 2;
							cameraReady = false;
						}
						LogUtil.debug(logTag, "cameraIndex:" + cameraIndex);
						// The worker clears isSwitching right before initCamera, which claims the
						// flag again for itself. Taps that arrive before the worker runs see the
						// flag and get the wait tip.
						new Thread(new Runnable() {
							@Override
							public void run() {
								isSwitching = false;
								initCamera(surfaceTexture);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.bt_toggle:
			// Recording needs RECORD_AUDIO. Without it, a request with code 1 is made, and
			// onRequestPermissionsResult performs the toggle once the permission is granted.
			if (PermissionUtil.hasPermission(this,
					Manifest.permission.RECORD_AUDIO)) {
					startRecordVideos(!isRecording);
			} else {
				ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.RECORD_AUDIO
				}, 1);
			}
			break;
		case R.id.iv_delete_music:
			MobclickAgent.onEvent(this, "SHOOT_MUSIC_DELETE", "老界面");
			// Dropping the sound also clears it in a bound service, so the next recording starts
			// without music.
			currentSound = null;
			if (captureAudioService != null) {
				captureAudioService.setSoundEntity(currentSound);
			}
			musicInfoLayout.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Request 1 returns from the music screen. A SoundEntity under item becomes the current sound
	 * and is passed to a bound audio service; a result without one hides the banner but keeps any
	 * earlier sound.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				SoundEntity s = (SoundEntity) data.getSerializableExtra("item");
				if (s != null) {
					currentSound = s;
					musicInfoLayout.setVisibility(View.VISIBLE);
					musicNameText.setText(s.name);
					if (captureAudioService != null) {
						captureAudioService.setSoundEntity(currentSound);
					}
				} else {
					musicInfoLayout.setVisibility(View.GONE);
				}

			}
			break;
		}

		// Regardless of request code, a result carrying isVideosMuteFlag replaces mediaDatabase
		// with the returned one and copies its mute flag.
		if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
			mediaDatabase = (MediaDatabase) data
					.getSerializableExtra("serializableImgData");
			mediaDatabase.isVideosMute = data.getBooleanExtra(
					"isVideosMute", false);
			Message msg = new Message();
			msg.what = 44;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * This is the only place shown that sets surfaceTextureReady to true, which releases the
	 * startup thread in onWindowFocusChanged.
	 */
	public static void setSurfaceTexture(SurfaceTexture st) {
		surfaceTexture = st;
		surfaceTextureReady = true;
	}

	public static void setCameraOrientation(int displayRotation, Camera camera1) {
		camera1.setDisplayOrientation(displayRotation);
	}

	/**
	 * Rounds an angle to 0, 90, 180 or 270, with each boundary belonging to the lower quarter: 45
	 * gives 0, 46 gives 90, and 300 gives 270. A negative angle is wrapped first, so −90 becomes
	 * 270. Exactly 0 matches no branch and is returned as 0.
	 */
	public int snapToRightAngle(int i) {
		int angle = i;

		if (angle < 0) {
			angle = (angle + 360) % 360;
		}
		if ((angle > 315) || (angle <= 45 && angle > 0)) {
			angle = 0;
		} else if (angle > 45 && angle <= 135) {
			angle = 90;
		} else if (angle > 135 && angle <= 225) {
			angle = 180;
		} else if (angle > 225 && angle <= 315) {
			angle = 270;
		}

		return angle;
	}

	/**
	 * Combines the camera's mounting angle with the device rotation. For a back camera, [0] is
	 * (orientation − degrees + 360) % 360 and [1] stays 0. For a front camera, [1] is the sum and
	 * [0] its mirror, 360 minus it. A front camera at 270 gives [0,0] at rotation 90 and [90,270]
	 * upright. Before any sensor report degrees is −1, and snapping absorbs it: 91 becomes 90.
	 */
	public int[] computeDisplayOrientation(int cameraId, Camera camera1) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int degrees = orientationDegrees;
		LogUtil.debug(logTag, "getCameraDisplayOrientation degrees:" + degrees);
		int result[] = new int[2];
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result[0] = (info.orientation + degrees) % 360;
			result[1] = result[0];
			result[0] = (360 - result[0]) % 360; // compensate the mirror
		} else { // back-facing
			result[0] = (info.orientation - degrees + 360) % 360;
		}
		LogUtil.debug(logTag, "getCameraDisplayOrientation result[" + result[0]
				+ "," + result[1] + "]");
		result[0] = snapToRightAngle(result[0]);
		result[1] = snapToRightAngle(result[1]);
		LogUtil.debug(logTag, "getCameraDisplayOrientation result2[" + result[0]
				+ "," + result[1] + "]");
		return result;
	}

	/**
	 * Debug-only dump of what the camera supports; initCamera calls it only when LogUtil.isDebug
	 * is set.
	 */
	public static void logCameraParameters(Parameters parameters) {
		CameraUtil.logSizes(parameters.getSupportedVideoSizes(),
				"VideoSizes");
		CameraUtil.logSizes(parameters.getSupportedPreviewSizes(),
				"PreviewSizes");
		CameraUtil.logSizes(parameters.getSupportedPictureSizes(),
				"PictureSizes");
		CameraUtil.logSizes(parameters.getSupportedJpegThumbnailSizes(),
				"JpegThumbnailSizes");
		CameraUtil.logStrings(parameters.getSupportedFocusModes(),
				"FocusModes");
		CameraUtil.logStrings(parameters.getSupportedFlashModes(),
				"FlashModes");
		CameraUtil.logStrings(parameters.getSupportedSceneModes(),
				"SceneModes");
		CameraUtil.logStrings(parameters.getSupportedWhiteBalance(),
				"WhiteBalance");
		CameraUtil.logStrings(parameters.getSupportedColorEffects(),
				"ColorEffects");
		CameraUtil.logStrings(parameters.getSupportedAntibanding(),
				"Antibanding");
		CameraUtil.logIntegers(
				parameters.getSupportedPreviewFrameRates(),
				"PreviewFrameRates");
	}

	// 列表中先出现1088高度时，去掉其后的第一个1080高度
	public void removeBadSize(List<Size> sizes) {
		// Example: [1920×1088, 1920×1080, 1280×720] loses 1920×1080, while a list where 1080 comes
		// before 1088 is unchanged. At most one entry is removed, and the list is changed in
		// place.
		if (sizes == null) {
			return;
		}
		Size size0;
		int size = sizes.size();
		boolean has1088 = false;
		int idx1080 = -1;
		for (int i = 0; i < size; i++) {
			size0 = sizes.get(i);
			if (size0.height == 1088) {
				has1088 = true;
			} else if ((size0.height == 1080) && has1088) {
				idx1080 = i;
				break;
			}
		}

		if (idx1080 != -1) {
			sizes.remove(idx1080);
		}
	}

	/**
	 * Opens the camera at cameraIndex, configures it, and starts preview on the given texture.
	 * Returns false without touching the camera while recording, while finishing, or when another
	 * call holds isSwitching. Returns true only after a fresh configuration. A ready camera is
	 * left as it is; if opening yields null, a toast is posted and the screen closes. Called from
	 * the startup thread, the switch worker and the recording paths.
	 */
	public boolean initCamera(SurfaceTexture surface) {
		if (isRecording || isFinishing) {
			return false;
		}
		synchronized (this) {
			if (!isSwitching) {
				isSwitching = true;
			} else {
				return false;
			}
		}
		if (!cameraReady) {
			if (camera != null) {
				if (cameraReady) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}
			camera = CameraUtil.openCamera(cameraIndex);
		}

		if (!cameraReady && camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				if (LogUtil.isDebug) {
					logCameraParameters(parameters);
				}

				// Video sizes fall back to preview sizes on cameras that report none.
				supportedVideoSizes = parameters.getSupportedVideoSizes();
				if (supportedVideoSizes == null
						|| supportedVideoSizes.size() == 0) {
					supportedVideoSizes = parameters
							.getSupportedPreviewSizes();
				}
				Collections.sort(supportedVideoSizes, new SizeComparator(-1));
				removeBadSize(supportedVideoSizes);

				supportedPictureSizes = parameters.getSupportedPictureSizes();
				Collections.sort(supportedPictureSizes, new SizeComparator(-1));

				refreshVideoSizes();
				refreshPictureSizes();

				// The default recording and picture sizes are the first options; a saved setting
				// containing × overrides them. A setting whose parts are not numbers throws
				// NumberFormatException into the catch below.
				String videoSetting = VideoEditorPrefs.getCaptureSelectVideoDpi(this, cameraIndex);
				if (videoPreviewSize == null) {
					videoPreviewSize = new PreviewSize(
							previewSizeOptions.get(0).width,
							previewSizeOptions.get(0).height);
				} else {
					videoPreviewSize.set(
							previewSizeOptions.get(0).width,
							previewSizeOptions.get(0).height);
				}
				if (videoSetting.contains("×")) {
					String[] videoSize = videoSetting.split("×");
					videoPreviewSize.set(
							Integer.parseInt(videoSize[0]),
							Integer.parseInt(videoSize[1]));
				}

				String pictureSetting = VideoEditorPrefs.getCaptureSelectPhotoDpi(this,
						cameraIndex);
				if (picturePreviewSize == null) {
					picturePreviewSize = new PreviewSize(
							pictureSizeOptions.get(0).width,
							pictureSizeOptions.get(0).height);
				} else {
					picturePreviewSize.set(
							pictureSizeOptions.get(0).width,
							pictureSizeOptions.get(0).height);
				}
				if (pictureSetting.contains("×")) {
					String[] videoSize = pictureSetting.split("×");
					picturePreviewSize.set(
							Integer.parseInt(videoSize[0]),
							Integer.parseInt(videoSize[1]));
				}

				// The preview size is searched separately from the recording size, among all
				// preview sizes, with the screen sides and 720 as inputs to
				// CameraUtil.findPreviewSize.
				List<Size> previewSizes = parameters.getSupportedPreviewSizes();
				Collections.sort(previewSizes, new SizeComparator(-1));
				Size bestSize = CameraUtil.findPreviewSize(previewSizes,
						shortSide, longSide, 720);
				parameters.setPreviewSize(bestSize.width, bestSize.height);
				camera.setParameters(parameters);

				// Display orientation depends on the device: the two named models get 90 or 270
				// depending on which way the camera faces, and every other model gets 90.
				if (LocaleUtil.getDeviceModel().contains("Nexus 5X")) {
					Camera.CameraInfo info =
							new Camera.CameraInfo();
					Camera.getCameraInfo(cameraIndex, info);

					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						setCameraOrientation(90, camera);
					} else {
						setCameraOrientation(270, camera);
					}
				} else if (LocaleUtil.getDeviceModel().contains("Nexus 6P")) {
					Camera.CameraInfo info =
							new Camera.CameraInfo();
					Camera.getCameraInfo(cameraIndex, info);

					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						setCameraOrientation(270, camera);
					} else {
						setCameraOrientation(90, camera);
					}
				} else {
					setCameraOrientation(90, camera);
				}

				// bestSize is clamped to the screen only after it has been sent to the camera, so
				// the clamp affects only the static previewSize. A 1920×1080 preview on a 1280×720
				// screen gives previewSize 720×1280.
				int width = Math.max(screenWidth, screenHeight);
				int height = Math.min(screenWidth, screenHeight);

				bestSize.width = Math.min(bestSize.width, width);
				bestSize.height = Math.min(bestSize.height, height);

				previewSize = new PreviewSize(bestSize.height, bestSize.width);
				camera.setPreviewTexture(surface);
				// The flash UI is reset before preview starts, and scene and focus modes are
				// applied after it. applyFocusMode may start an autofocus, which needs a running
				// preview.
				setFlashLightModeUI(flashOn);
				camera.startPreview();
				applySceneMode(parameters);
				applyFocusMode(parameters);
			} catch (Exception e) {
				e.printStackTrace();
				cameraReady = false;
				isSwitching = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(R.string.camera_no_camera_permission_tip);
					}
				});
				return false;
			}
			cameraReady = true;
			isSwitching = false;
			return true;
		} else {
			// Reached when the camera was already ready or could not be opened; in the second case
			// the screen closes as cancelled.
			if (camera == null) {
				cameraReady = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(R.string.camera_no_camera_permission_tip);
						setResult(RESULT_CANCELED);
						onBackPressed();
					}
				});
			}
		}
		isSwitching = false;
		return false;
	}

	/**
	 * Straight-line distance between the first two pointers; the caller must make sure two
	 * pointers exist. Pointers 3 and 4 pixels apart on the two axes give 5.
	 */
	private static float getFingerDistance(MotionEvent event) {
		float f1 = event.getX(0) - event.getX(1);
		if (f1 < 0) {
			f1 = -f1;
		}
		float f2 = event.getY(0) - event.getY(1);
		if (f2 < 0) {
			f2 = -f2;
		}
		return (float) Math.sqrt(f1 * f1 + f2 * f2);
	}

	/**
	 * Handles the preview's touch stream: a single tap focuses when the finger lifts, and a
	 * two-finger pinch zooms in steps. Nothing happens without an open camera.
	 */
	public void focusOnTouch(MotionEvent event) {
		LogUtil.debug(logTag, "CameraActivity.focusOnTouch begin~");
		if (camera == null) {
			return;
		}

		float distance;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			zooming = false;
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			LogUtil.debug(logTag, "CameraActivity.focusOnTouch ACTION_DOWN~("
					+ event.getX() + "," + event.getY() + ")");
			break;
		// Every final finger lift triggers focus at that point, including the end of a pinch.
		case MotionEvent.ACTION_UP:
			LogUtil.debug(logTag, "CameraActivity.focusOnTouch ACTION_UP~("
					+ event.getX() + "," + event.getY() + ")");
			autoFocusAt(event);
			touchMode = 0;
			zooming = false;
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil.debug(logTag, "CameraActivity.focusOnTouch ACTION_MOVE~("
					+ event.getX() + "," + event.getY() + ")");
			// Example with zoomStep 36 and zoomStepFine 18: a gap of 40 starts zooming and gives
			// count 2, so the index moves two steps and only the second one applies the zoom.
			// lastDistance then becomes the new distance; gaps under 18 leave it unchanged, so
			// small moves add up.
			if (touchMode == TOUCH_MODE_ZOOM && event.getPointerCount() == 2) {
				distance = getFingerDistance(event);
				float distanceGap = distance - lastDistance;
				LogUtil.debug(logTag, "CameraActivity.focusOnTouch" + " newDist:"
						+ distance + " oldDist:" + lastDistance
						+ " distGap:" + distanceGap);
				if (Math.abs(distanceGap) >= zoomStep) {
					zooming = true;
				}
				if (zooming && Math.abs(distanceGap) >= zoomStepFine) {
					// 按距离变化分多步缩放，仅最后一步生效
					int count = (int) Math.abs(distanceGap) / zoomStepFine;
					if (distanceGap > 0) {
						while (count-- > 0) {
							if (count == 0) {
								stepZoom(true, true);
							} else {
								stepZoom(true, false);
							}
						}
					} else {
						while (count-- > 0) {
							if (count == 0) {
								stepZoom(false, true);
							} else {
								stepZoom(false, false);
							}
						}
					}
					lastDistance = distance;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			LogUtil.debug(logTag,
					"CameraActivity.focusOnTouch ACTION_POINTER_DOWN~("
							+ event.getX() + "," + event.getY() + ")");
			zooming = false;
			// Zoom mode starts only with exactly two pointers more than 10 pixels apart; their
			// starting distance is the baseline for later gaps.
			if (event.getPointerCount() == 2) {
				lastDistance = getFingerDistance(event);
				if (lastDistance > 10f) {
					touchMode = TOUCH_MODE_ZOOM;
					MobclickAgent.onEvent(this, "CAMERA_SHOOT_ZOOM");
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			LogUtil.debug(logTag,
					"CameraActivity.focusOnTouch ACTION_POINTER_UP~("
							+ event.getX() + "," + event.getY() + ")");
			touchMode = 0;
			zooming = false;
			break;
		}
	}

	/**
	 * 在触摸点自动聚焦
	 * 
	 * @param event
	 */
	private void autoFocusAt(MotionEvent event) {
		// Builds a 300-unit focus area and a 450-unit metering area at the touch point, each with
		// weight 1000, and applies whichever the camera supports. It then cancels any running
		// focus and starts a new auto focus. Runs only when auto focus is supported. The focus
		// mode set on params reaches the camera only in the final setParameters, after autoFocus
		// was requested. Errors are logged and ignored.
		try {
			Parameters params = camera.getParameters();

			if (params == null) {
				return;
			}

			List<String> focusModes = params.getSupportedFocusModes();

			if (focusModes == null || focusModes.size() == 0) {
				return;
			}

			if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
				Rect focusRect = calcFocusRect(event.getRawX(),
						event.getRawY(), 1f);
				Rect meteringRect = calcFocusRect(event.getRawX(),
						event.getRawY(), 1.5f);

				if (params.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
					focusAreas.add(new Camera.Area(focusRect, 1000));

					params.setFocusAreas(focusAreas);
				}

				if (params.getMaxNumMeteringAreas() > 0) {
					List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
					meteringAreas.add(new Camera.Area(meteringRect, 1000));
					params.setMeteringAreas(meteringAreas);
				}

				camera.setParameters(params);
				params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				// 现行对焦状态取消
				camera.cancelAutoFocus();
				params.setFocusMode(Parameters.FOCUS_MODE_AUTO);

				camera.autoFocus(autoFocusCallback);
				camera.setParameters(params);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Reads the current preview size back from the camera, or returns null when no camera is open.
	 */
	public Size getPreviewSize2() {
		if (camera == null) {
			return null;
		}
		Camera.Parameters parameters = camera
				.getParameters();
		Camera.Size s = parameters.getPreviewSize();
		return s;
	}

	/**
	 * Returns a square of side 300 × f. The touch coordinates are scaled from the preview width and
	 * height to −1000..1000, and the square's top-left corner is clamped to −1000..1000.
	 * Example: x = 640 on a 1280-wide preview gives 0; minus 150 is −150.
	 */
	private Rect calcFocusRect(float x, float y, float f) {
		int w = Float.valueOf(300f * f).intValue();
		int h = Float.valueOf(300f * f).intValue();

		int left = (int) (x / getPreviewSize2().width * 2000f - 1000f);
		int top = (int) (y / getPreviewSize2().height * 2000f - 1000f);
		int paramLeft = clampValue(left - w / 2, -1000, 1000);
		int paramTop = clampValue(top - h / 2, -1000, 1000);
		RectF rectF = new RectF(paramLeft, paramTop, paramLeft + w, paramTop
				+ h);
		return new Rect(Math.round(rectF.left), Math.round(rectF.top),
				Math.round(rectF.right), Math.round(rectF.bottom));
	}

	/**
	 * Limits value to min..max; 1200 with a max of 1000 gives 1000.
	 */
	private int clampValue(int value, int min, int max) {
		return value > max ? max : (value < min ? min : value);
	}

	/**
	 * Static and empty, so focus results are never acted on.
	 */
	private static final AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	/**
	 * Prefers the auto scene mode, then HDR. The parameters are written back even when neither is
	 * listed, which also carries any other pending changes.
	 */
	public void applySceneMode(Parameters parameters) {
		if (camera == null) {
			return;
		}
		List<String> scenes = parameters.getSupportedSceneModes();

		if (scenes == null || scenes.size() == 0) {
			return;
		}
		if (scenes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
			parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		} else if (scenes.contains(Camera.Parameters.SCENE_MODE_HDR)) {
			parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
		}
		camera.setParameters(parameters);
	}

	/**
	 * Tries focus modes in the order auto, continuous video, macro, fixed, infinity, EDOF, and
	 * stops at the first supported one. Only the first three start an auto focus cycle afterward.
	 * With no supported mode, the camera is left unchanged.
	 */
	public void applyFocusMode(Parameters parameters) {
		if (camera == null) {
			return;
		}
		List<String> focusModes = parameters.getSupportedFocusModes();

		if (focusModes == null || focusModes.size() == 0) {
			return;
		}

		boolean setFocusSuccess = false;
		boolean needsAutoFocus = false;
		for (int i = 0; i < 6; i++) {
			switch (i) {
			case 0:
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					setFocusSuccess = true;
					needsAutoFocus = true;
				}
				break;
			case 1:
				if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					setFocusSuccess = true;
					needsAutoFocus = true;
				}
				break;
			case 2:
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
					setFocusSuccess = true;
					needsAutoFocus = true;
				}
				break;
			case 3:
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
					setFocusSuccess = true;
				}
				break;
			case 4:
				if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
					setFocusSuccess = true;
				}
				break;
			case 5:
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
					setFocusSuccess = true;
				}
				break;
			}

			if (setFocusSuccess) {
				break;
			}
		}

		if (setFocusSuccess) {
			camera.setParameters(parameters);
			if (needsAutoFocus) {
				camera.cancelAutoFocus();
				camera.autoFocus(autoFocusCallback);
			}
		}
	}

	/**
	 * Releases the audio service, then resets the camera state, including the static
	 * surfaceTextureReady flag, so a later instance starts fresh.
	 */
	@Override
	protected void onDestroy() {

		LogUtil.debug(logTag, "onDestroy begin");
		releaseAudioService();

		super.onDestroy();
		resetCameraState();
	}

	/**
	 * Releases the camera, the preview player and the wake lock, stopping any recording first.
	 */
	@Override
	protected void onStop() {
		LogUtil.debug(logTag, "onStop begin");
		updateCameraLifecycle(true);
		super.onStop();
	}

	@Override
	protected void onPause() {
		LogUtil.debug(logTag, "onPause begin");
		if (orientationHelper != null) {
			orientationHelper.disable();
		}
		super.onPause();
	}

	/**
	 * Takes the wake lock; the camera itself is reopened later, when window focus returns with
	 * needsInit set.
	 */
	@Override
	protected void onResume() {
		LogUtil.debug(logTag, "onResume begin");
		if (orientationHelper != null) {
			orientationHelper.enable();
		}
		updateCameraLifecycle(false);

		isFinishing = false;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		LogUtil.debug(logTag, "onRestart begin");
		super.onRestart();
	}

	/**
	 * Each focus gain replaces mediaDatabase with a fresh project holding one transparent image
	 * clip, copied from raw resources if missing. Only with needsInit set (first show and after
	 * onStop) does it build and attach the preview player, create the clip manager with the
	 * current filter, and start a thread that opens the camera once the texture exists. Losing
	 * focus does nothing, not even the superclass call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.debug(logTag, "onPause onWindowFocusChanged hasFocus:" + hasFocus);

		if (hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			final String projectPath = PathConfig.getProjectDir(3);
			final String fileName = PathConfig.getProjectFileName();
			File file = new File(projectPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			mediaDatabase = new MediaDatabase(projectPath, fileName);
			String transparentImage = fileName + "1.png";
			if (!FileUtil.isFileExist(transparentImage)) {
				FileUtil.copyRawFile(CameraActivity.this,
						R.raw.transparent, transparentImage);
			}
			mediaDatabase.addClip(transparentImage);

			if (needsInit) {
				needsInit = false;
				EditorSetup.init();

				previewPlayer = new PreviewPlayer(this, uiHandler, true);
				videoEditor = null;

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						shortSide, longSide);

				previewPlayer.getView().setLayoutParams(params);

				EditorSetup.setPreviewSize(shortSide, longSide);
				openGlContainer.addView(previewPlayer.getView());
				previewPlayer.getView().setVisibility(View.VISIBLE);
				openGlContainer.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Preview touches go to focus and zoom first, then to the gesture
						// detector. Returning false leaves the event to the container's own
						// handling.
						focusOnTouch(event);
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});
				if (videoEditor == null) {
					previewPlayer.setup(0, 1);
					videoEditor = new ClipManager(this, previewPlayer,
							uiHandler);
					// The current filter is applied to every clip before the database is handed
					// over, so the preview keeps the last chosen filter after a rebuild.
					if (mediaDatabase != null) {
						for (MediaClip clip : mediaDatabase.getClipArray()) {
							applyFilter(clip, filterIndex);
						}
					}
					videoEditor.setMediaDatabase(mediaDatabase);

					videoEditor.refresh(true, 9);
				}

				final PreviewPlayer player = previewPlayer;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls every 100 ms until setSurfaceTexture has run, or until the
						// preview player it was started for is released or replaced.
						while (!surfaceTextureReady && player == previewPlayer) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
						}
						if (player == previewPlayer) {
							initCamera(surfaceTexture);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Rotates the top icons with animation every time, and the bottom icons with animation only
	 * while the bottom bar is visible. The filter adapter animates its items only when the bar is
	 * hidden and the list is showing. It then repositions the duration and zoom panels for the new
	 * orientation and rotates their container.
	 */
	private void applyOrientation(ScreenOrientation orientation, int fromAngle) {
		backArrow.rotateTo(orientation, true);
		switchShootButton.rotateTo(orientation, true);

		boolean rotateAnim = bottomLayout.getVisibility() == View.VISIBLE;
		materialButton.rotateTo(orientation, rotateAnim);
		filterButton.rotateTo(orientation, rotateAnim);
		pipButton.rotateTo(orientation, rotateAnim);
		musicButton.rotateTo(orientation, rotateAnim);
		((EffectAdapter2) toolboxListView.getAdapter()).setOrientation(orientation,
				fromAngle, !rotateAnim && toolboxListView.getVisibility() == View.VISIBLE);

		int titleOffset = getResources().getDimensionPixelSize(
				R.dimen.capture_float_title_margin);
		int zoomOffset = getResources().getDimensionPixelSize(
				R.dimen.capture_zoom_margin);
		int outerOffsetTop = getResources().getDimensionPixelSize(
				R.dimen.capture_float_margin_top);
		int outerOffsetRight = getResources().getDimensionPixelSize(
				R.dimen.capture_float_margin);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recDurationLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams zoomParams = (RelativeLayout.LayoutParams) zoomLayout
				.getLayoutParams();
		int width = getResources().getDimensionPixelSize(
				R.dimen.capture_float_dpi_width);
		getResources().getDimensionPixelSize(
				R.dimen.capture_float_dpi_height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (orientation) {
			case PORTRAIT:
				params.topMargin = outerOffsetTop;
				zoomParams.topMargin = zoomOffset;

				layoutParams.topMargin = outerOffsetTop;
				layoutParams.rightMargin = outerOffsetRight;
				layoutParams.leftMargin = 0;
				layoutParams.bottomMargin = 0;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;

			case LANDSCAPE:
				params.topMargin = outerOffsetTop;
				zoomParams.topMargin = outerOffsetTop;

				layoutParams.topMargin = outerOffsetRight;
				layoutParams.leftMargin = titleOffset;
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;

			case LANDSCAPE_REVERSE:
				params.topMargin = outerOffsetTop;
				zoomParams.topMargin = outerOffsetTop;

				layoutParams.rightMargin = titleOffset;
				layoutParams.bottomMargin = outerOffsetRight;
				layoutParams.topMargin = 0;
				layoutParams.leftMargin = 0;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
		}

		recDurationLayout.setLayoutParams(params);
		zoomLayout.setLayoutParams(zoomParams);

		recRotateLayout.rotateTo(orientation);
	}

	/**
	 * An end time of 1e10 makes the filter span the whole clip. The method also stores index as
	 * filterIndex, which later captures record in recordedFilters.
	 */
	void applyFilter(MediaClip clip, int index) {
		FxEntity fxEntity = new FxEntity();
		fxEntity.index = index;
		fxEntity.startTime = 0.0f;
		fxEntity.endTime = 1e10f;
		fxEntity.filterId = EditorSetup.getFxIdByIndex(index);
		clip.setFxFilter(fxEntity);
		filterIndex = index;
	}

	@Override
	public void onBackPressed() {
		// While recording, back only stops the recording, and that stop may itself leave the
		// screen on success. Otherwise isFinishing is set first so no worker reopens the camera,
		// then the camera and preview player are released before finishing.
		if (isRecording) {
			startRecordVideos(false);
		} else {
			isFinishing = true;
			if (camera != null) {
				if (cameraReady) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}

			if (previewPlayer != null && openGlContainer != null) {
				previewPlayer.release();
				openGlContainer.removeAllViews();
				previewPlayer = null;
			}

			super.onBackPressed();
		}
	}

	/**
	 * With stop, turns the flash off, stops any recording, releases the camera and preview player,
	 * and resets the flags so onWindowFocusChanged rebuilds everything; it also drops the wake
	 * lock. Without stop, it takes a screen-bright wake lock only if none is held, so repeated
	 * resumes keep a single lock.
	 */
	private void updateCameraLifecycle(boolean stop) {
		if (stop) {
			flashBusy = false;
			flashOn = false;
			setFlashLightModeUI(flashOn);
			if (isRecording) {
				startRecordVideos(false);
			}

			if (camera != null) {
				if (cameraReady) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}

			if (previewPlayer != null) {
				previewPlayer.release();
				openGlContainer.removeAllViews();
				previewPlayer = null;
			}

			needsInit = true;
			surfaceTextureReady = false;
			cameraReady = false;

			if (this != null && !isFinishing() && !VideoEditorApplication.isInBackground(this)) {
			}
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} else {
			if (wakeLock == null) {
				wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
						.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
								"Camera Locker");
				wakeLock.acquire();
			}
		}
	}

	/**
	 * Applies the flash state and picks the matching icon into flashIconRes. While an earlier
	 * change is pending, it returns flashInitMode and does nothing. One second later it reapplies
	 * the same state to whichever camera is open and clears the busy flag, so calls within that
	 * second are dropped.
	 */
	private String setFlashLightModeUI(final boolean on) {
		String mode = this.flashInitMode;
		if (flashBusy) {
		} else {
			flashBusy = true;
			mode = applyFlashMode(on);
			LogUtil.debug(logTag, "setFlashLightModeUI flashMode:" + mode);
			if (mode != null
					&& (mode.equals(Parameters.FLASH_MODE_TORCH)
							|| mode.equals(Parameters.FLASH_MODE_ON) || mode
								.equals(Parameters.FLASH_MODE_RED_EYE))) {
				flashIconRes = R.drawable.bt_capture_flashlight_open;
			} else {
				flashIconRes = R.drawable.bt_capture_flashlight_close;
			}

			if (uiHandler != null) {
				uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (camera != null) {
                            String currentFlashMode = applyFlashMode(on);
                            LogUtil.debug(logTag,
                                    "setFlashLightModeUI flashMode:"
                                            + currentFlashMode);
                            if (currentFlashMode != null
                                    && (currentFlashMode
                                    .equals(Parameters.FLASH_MODE_TORCH)
                                    || currentFlashMode
                                    .equals(Parameters.FLASH_MODE_ON) || currentFlashMode
                                    .equals(Parameters.FLASH_MODE_RED_EYE))) {
                                flashIconRes = R.drawable.bt_capture_flashlight_open;
                            } else {
                                flashIconRes = R.drawable.bt_capture_flashlight_close;
                            }
                        }
                        flashBusy = false;
                    }
                }, 1000);
			} else {
				flashBusy = false;
			}
		}
		return mode;
	}

	/**
	 * Cached on the first zoom from the open camera. Values are hundredths of magnification, so
	 * 100 means 1x. zoomIndex and zoomValue hold the current position and its rounded display
	 * value.
	 */
	List<Integer> zoomRatios = null;
	int zoomIndex = 0;
	float zoomValue = 1.0f;

	/**
	 * 请求相机缩放率数组
	 * 
	 * @return 返回缩放率数组，不支持返回null
	 */
	private List<Integer> getZoomRatios() {
		// Returns null when there is no camera, when zoom is unsupported, or when reading the
		// parameters throws.
		List<Integer> zoomRatios = null;
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				if (params != null) {
					LogUtil.debug(logTag,
							"CameraActivity.getZoomRationArr zoomSupport:"
									+ params.isZoomSupported()
									+ " smoothZoomSupport:"
									+ params.isSmoothZoomSupported());
					if (params.isZoomSupported()) {
						LogUtil.debug(logTag,
								"CameraActivity.getZoomRationArr zoom:"
										+ params.getZoom() + " maxZoom:"
										+ params.getMaxZoom()
										+ " zoomRatios:"
										+ params.getZoomRatios());
						zoomRatios = params.getZoomRatios();
					}
				}
			} catch (Exception e) {
			}
		}
		return zoomRatios;
	}

	/**
	 * Moves zoomIndex one ratio at a time in the requested direction until its rounded display
	 * value differs from zoomValue, so levels that would show the same number are skipped. At
	 * either end the index stays and the current level is applied again. The camera changes only
	 * when shouldApplyZoom is set; returns whether a zoom was applied.
	 */
	private boolean stepZoom(boolean increase, boolean shouldApplyZoom) { // 缩放倍率
		if (zoomRatios == null) {
			zoomRatios = getZoomRatios();
		}
		if (zoomRatios != null) {
			// 跳过显示倍率相同的档位
			if (increase) {
				while (zoomIndex < zoomRatios.size() - 1) {
					int oldValue = zoomRatios.get(++zoomIndex);
					float value = EaseUtil.round(oldValue / 100f, 1, 4);
					if (zoomValue != value) {
						zoomValue = value;
						break;
					}
				}
				if (zoomIndex <= zoomRatios.size() - 1) {
					return shouldApplyZoom && setZoom(zoomIndex);
				} else {
					return false;
				}
			} else {
				while (zoomIndex > 0) {
					int oldValue = zoomRatios.get(--zoomIndex);
					float value = EaseUtil.round(oldValue / 100f, 1, 4);
					if (zoomValue != value) {
						zoomValue = value;
						break;
					}
				}
				if (zoomIndex >= 0) {
					return shouldApplyZoom && setZoom(zoomIndex);
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * 缩放
	 * 
	 * @param value
	 *            缩放值
	 */
	private boolean setZoom(int value) { // 设置摄像头缩放率
		// Uses smooth zoom when the camera supports it, otherwise writes the index directly. It
		// shows the readout and replaces any pending hide message, so the readout hides 2.5 s
		// after the last zoom. The readout text reads zoomRatios, which stepZoom fills first.
		LogUtil.debug(logTag, "CameraActivity.setZoom value:" + value);
		if (camera == null) {
			return false;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				LogUtil.debug(logTag, "CameraActivity.setZoom zoomSupport:"
						+ params.isZoomSupported() + " smoothZoomSupport:"
						+ params.isSmoothZoomSupported());
				if (params.isZoomSupported()) {
					LogUtil.debug(logTag, "CameraActivity.setZoom beforeZoom:"
							+ params.getZoom() + " maxZoom:"
							+ params.getMaxZoom() + " zoomRatios:"
							+ params.getZoomRatios());

					if (params.isSmoothZoomSupported()) {
						camera.startSmoothZoom(value);
					} else {
						params.setZoom(value);
						camera.setParameters(params);
					}
					if (zoomLayout.getVisibility() != View.VISIBLE) {
						zoomLayout.setVisibility(View.VISIBLE);
					}
					uiHandler.removeMessages(0);
					zoomText.setText("x"
							+ EaseUtil.round(
									zoomRatios.get(value) / 100f,
									1, 4));

					uiHandler.sendEmptyMessageDelayed(0, 2500);

					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * For on, picks torch, then on, then red-eye, whichever the camera lists first; if none is
	 * listed, it returns the flashOffMode sentinel and leaves the mode unchanged. For off, it sets
	 * FLASH_MODE_OFF. After writing, the mode is read back, so the result and flashOn reflect what
	 * the camera accepted. Returns null with no camera or no flash modes.
	 */
	private String applyFlashMode(boolean on) {
		String flashMode = null;
		if (camera != null) {
			try {
				Parameters param = camera.getParameters();
				supportedFlashModes = param.getSupportedFlashModes();
				if (supportedFlashModes == null
						|| supportedFlashModes.size() == 0) {
					return flashMode;
				}
				if (on) {
					if (supportedFlashModes.contains(Parameters.FLASH_MODE_TORCH)) {
						param.setFlashMode(Parameters.FLASH_MODE_TORCH);
						flashMode = Parameters.FLASH_MODE_TORCH;
					} else if (supportedFlashModes
							.contains(Parameters.FLASH_MODE_ON)) {
						param.setFlashMode(Parameters.FLASH_MODE_ON);
						flashMode = Parameters.FLASH_MODE_ON;
					} else if (supportedFlashModes
							.contains(Parameters.FLASH_MODE_RED_EYE)) {
						param.setFlashMode(Parameters.FLASH_MODE_RED_EYE);
						flashMode = Parameters.FLASH_MODE_RED_EYE;
					} else {
						flashMode = flashOffMode;
					}
				} else {
					param.setFlashMode(Parameters.FLASH_MODE_OFF);
					flashMode = Parameters.FLASH_MODE_OFF;
				}
				camera.setParameters(param);
				if (!flashMode.equals(flashOffMode)) {
					param = camera.getParameters();
					flashMode = param.getFlashMode();
				}
				if (flashMode.equals(Parameters.FLASH_MODE_TORCH)
						|| flashMode.equals(Parameters.FLASH_MODE_ON)
						|| flashMode.equals(Parameters.FLASH_MODE_RED_EYE)) {
					camera.setParameters(param);
					flashOn = true;
				} else {
					flashOn = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flashMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity itself also go to the gesture detector, whose callbacks below
		// all return false.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null || isRecording) {
			return false;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 已绑定时准备音频，否则绑定音频服务
	 */
	private synchronized void prepareAudioService() {
		// With a bound service, prepares playback at once. Otherwise it resets the static
		// readiness flags and binds; onServiceConnected then prepares playback if isRecording is
		// true by the time the connection arrives.
		if (captureAudioService != null) {
			captureAudioService.prepare();
		} else {
			CaptureAudioService.isPrepared = false;
			CaptureAudioService.isBound = false;
			bindAudioService();
		}
	}

	/**
	 * 暂停音频服务
	 */
	private synchronized void pauseAudioService() {
		// Clears the shared playing flag before pausing, so it is cleared even when no service is
		// bound.
		CaptureAudioService.isPlaying = false;
		LogUtil.debug(
				logTag,
				"onService =============pauseAudioService 暂停============"
						+ captureAudioService);
		if (captureAudioService != null) {
			captureAudioService.pause();
		}

	}

	/**
	 * 绑定音频服务
	 */
	private void bindAudioService() {
		// Binds only when no service is held; BIND_AUTO_CREATE creates the service if it is not
		// running.
		if (captureAudioService == null) {
			Intent intent = new Intent(this, CaptureAudioService.class);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 注销音频服务
	 */
	private void releaseAudioService() {
		// Releases playback and unbinds. Nothing happens if the connection never arrived, since no
		// service is held.
		if (captureAudioService != null) {
			try {
				captureAudioService.release();
				captureAudioService = null;
				unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 1 is the audio permission requested by the record button; a grant immediately
		// performs the toggle the user tapped.
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		LogUtil.debug(null, "onRequestPermissionsResult requestCode:"
				+ requestCode + " permissions:"
				+ LogUtil.arrayToString(permissions) + " grantResults:"
				+ LogUtil.arrayToString(grantResults));
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRecordVideos(!isRecording);
			} else {
				ToastUtil
						.show(R.string.user_refuse_permission_audio_recorder_tip);
			}
			break;
		}
	}

	/**
	 * The three lists are index-aligned: each capture appends its path, its filter index and its
	 * sound, which is null for photos and for clips without music. returnCaptureResult sends them
	 * as they are.
	 */
	private ArrayList<String> recordedPaths = new ArrayList<String>();
	private ArrayList<Integer> recordedFilters = new ArrayList<Integer>();
	private List<SoundEntity> recordedSounds = new ArrayList<SoundEntity>();

	/**
	 * Returns all captures to the caller with result code 11090 and tells EditorChooseActivityTab
	 * that the data came from capture; the current sound is added separately under item.
	 * onBackPressed then releases the camera and finishes, since recording has already stopped.
	 */
	private void returnCaptureResult() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		EditorChooseActivityTab.fromCapture = true;
		data.putStringArrayList("capture_data_path", recordedPaths);
		data.putIntegerArrayList("capture_data_filter", recordedFilters);
		data.putSerializable("capture_data_sound",
				(Serializable) recordedSounds);
		if (currentSound != null) {
			intent.putExtra("item", currentSound);
		}
		intent.putExtras(data);
		setResult(11090, intent);
		onBackPressed();
	}
}
