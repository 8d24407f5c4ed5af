/*
 * Builds the settings screen. onCreate reads the install channel from the manifest meta-data, then
 * initViews finds every row, switch and button and wires it to stored preferences, analytics
 * events, dialogs or other screens. Most choice rows share one click listener, which stores the
 * tapped row's type constant in the static settingType. showSettingOptions then opens a
 * single-choice dialog, and its listener writes the chosen value back to VideoEditorPrefs,
 * FxConfig or AdConfigHelper and refreshes the row subtitle. Which rows are visible depends on
 * purchase state, login state, channel, screen and encode size, and SDK level. A broadcast
 * receiver registered on resume lets another component close this screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.diagnostics.DiagnosticsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.adapter.ChangelogAdapter;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.bean.PowerAdResponse;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.AdConfigHelper;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.util.UserUtil;

import java.util.ArrayList;
import java.util.Locale;

import hl.productor.fxlib.FxConfig;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Serves as the click listener only for the social follow buttons, through onClick at the end of
 * the class. Every other view gets its own anonymous listener inside initViews.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Assigned to this in onCreate before initViews runs. All listeners, preference calls and
	 * dialogs built in initViews read it, so that order must be kept.
	 */
	private Context context;
	private Toolbar toolbar;
	private LinearLayout pathLayout;
	private LinearLayout editorLayout;
	private LinearLayout exportModeLayout;
	private LinearLayout languageLayout;
	private LinearLayout pushLayout;
	private LinearLayout watermarkLayout;
	private LinearLayout videoBackgroundLayout;

	private RelativeLayout powerAccelerationLayout;
	private SwitchButton powerAccelerationSwitch;
	private ImageView newPowerIcon;

	private LinearLayout squareModeLayout;

	private LinearLayout rateLayout;
	private RelativeLayout updateLayout;
	private ImageView updateIcon;
	private LinearLayout evaluateLayout;
	private LinearLayout aboutLayout;
	private LinearLayout guideLayout;
	private LinearLayout signOutLayout;

	private Button sinaButton;
	private Button wechatButton;
	private Button facebookButton;
	private Button youtubeButton;
	private Button instagramButton;
	private Button qqButton;
	private Button twitterButton;
	private Button youkuButton;

	private LinearLayout editGuideLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout helpLayout;
	private LinearLayout termsPrivacyLayout;
	private LinearLayout changelogLayout;
	private LinearLayout buyProBetaLayout;
	private TextView probetaText;
	private LinearLayout wipeoffWatermarkLayout;
	private LinearLayout sendAppLayout;
	private SwitchButton pushSwitch;
	private SwitchButton fileScanSwitch;

	private LinearLayout hardwareAccelerationLayout;
	private SwitchButton hardwareAccelerationSwitch;

	private LinearLayout faceResolutionLayout;
	private TextView faceResolutionText;

	private Button debugButton;

	final String tag = "SettingActivity";
	private Handler handler;
	/**
	 * Holds the UMENG_CHANNEL manifest meta-data value. It stays null when the package lookup in
	 * onCreate throws NameNotFoundException, and initViews compares it at its end.
	 */
	String channel;

	TextView dialogText = null;
	boolean enabled = false;
	// 对比变量
	final int noneValue = 0;
	final int firstValue = 1;
	final int secondValue = 2;
	final int thirdValue = 3;
	/**
	 * SDK level compared against LocaleUtil.getSdkVersion in initViews: the export-path row can
	 * appear only on levels below this one.
	 */
	final int kitKatSdk = 19;

	private TextView exportSubtitleText;
	private TextView qualitySubtitleText;

	private LinearLayout groupBuyLayout;

	/**
	 * Set in initViews to 1 for the free version, 2 for beta and 3 for pro, and left at 0
	 * otherwise. The buy row's click listener reads it at click time and passes it to
	 * showPurchaseDialog.
	 */
	int purchaseState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		handler = new Handler();
		context = this;
		try {
			ApplicationInfo info = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Requires the GET_META_DATA flag on the lookup above; without it the metaData bundle
			// would not be filled in.
			channel = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs after channel and context are set, because initViews reads both.
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Registers finishReceiver for the settings-language action on every resume. onDestroy
			// unregisters it and catches and prints any exception.
			IntentFilter filter = new IntentFilter();
			filter.addAction("SETTING_LANGUAGE_BROADER");
			registerReceiver(finishReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		Context context = this;
		Intent intent;

		// When the stored launched-from-main flag is the string "false", MainActivity is started
		// first, so leaving settings lands on the main screen. In every case this screen then
		// finishes.
		if (VideoEditorPrefs.getLaunchedFromMain(context)
				.equals("false")) {
			intent = new Intent();
			intent.setClass(context, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 判断当前是否点击返回图标
		boolean flag = true;
		// The toolbar's home arrow is routed through the same back handling as the hardware back
		// key. Every other menu item goes to the superclass, and its result is returned.
		if (item.getItemId() == android.R.id.home) {
			// 自定义返回键的处理
			onBackPressed();
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * Time of the recorded tap on the hidden debug button. It is 0 until the first tap, and the
	 * 2000 ms double-tap window is measured from it.
	 */
	private long lastDebugClickTime = 0;
	/**
	 * Time of the last ACTION_DOWN on the terms row. The touch listener resets it to 0 after each
	 * ACTION_UP.
	 */
	private long lastTermsTouchTime = 0L;

	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		// A transparent 56 dp square button at the right end of the toolbar acts as a hidden
		// trigger. dip2px converts 56 dp to pixels for the current screen density.
		debugButton = new Button(context);
		debugButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		android.widget.LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(context, 56),
				DensityUtils.dip2px(context, 56));
		para.gravity = Gravity.RIGHT;
		toolbar.addView(debugButton, para);
		// 两秒内连点两次显示设备调试信息
		debugButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A first tap, or any tap more than 2000 ms after the stored time, only records
				// the time. A later tap within 2000 ms builds and shows the device report. The
				// stored time is not updated when the report is shown, so every tap within 2000 ms
				// of it shows the report again. Example: taps at 1000 and 2500 ms differ by 1500,
				// so the report shows. A tap at 4000 ms is 3000 ms later, so it only stores 4000.
				if (lastDebugClickTime > 0
						&& System.currentTimeMillis() - lastDebugClickTime <= 2000) {
					try {
						String debugStr = "umeng" + ":"
								+ FileUtil.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
						debugStr += "\npackagename" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getAppPackageName(context);
						debugStr += "\nphoneModel" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getPhoneModel() + "\nProduct" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getProduct();
						debugStr += "\nbrandHW" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getBrand();
						debugStr += "\nAndroidId" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getAndroidId(context);
						debugStr += "\nAndroidOS" + ":" + LocaleUtil.getOsVersion() + "(" + LocaleUtil.getSdkVersion() + ")";

						// Screen size is initialized only when either dimension still reads 0, so
						// the report below never prints a zero width or height that is merely
						// uninitialized.
						if (!(LocaleUtil.getScreenHeight(context) != 0 && LocaleUtil.getScreenWidth(context) != 0)) {
							LocaleUtil.initScreenSize(context);
						}

						debugStr += "\nwidthHeight=" + LocaleUtil.getScreenWidth(context)
								+ "*" + LocaleUtil.getScreenHeight(context);

						debugStr += "\ncurCpuName" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getCpuName() + "\ncoreNum"
								+ ":"
								+ LocaleUtil.getCpuCoreCount();
						debugStr += "\ncommand" + "="
								+ LocaleUtil.getCpuCommand() + "\nmaxCpu" + ":" + com.obsavel.videoeditor.util.LocaleUtil.getMaxCpuFreq() + "\nminCpu"
								+ ":"
								+ com.obsavel.videoeditor.util.LocaleUtil.getMinCpuFreq() + "\ncurCpu"
								+ ":"
								+ com.obsavel.videoeditor.util.LocaleUtil.getCurCpuFreq();

						debugStr += DiagnosticsInfo.collect(context);
						debugStr += "\nphoneNet"
								+ "=" + LocaleUtil.getNetworkType(context)
								+ "\n";

						// The report is shown as a toast with a 10000 ms duration argument. Any
						// exception while collecting the values is swallowed, so the hidden button
						// cannot crash the screen.
						ToastUtil.showToast(debugStr, -1, 10000);
					} catch (Exception e) {
					}
				}
			else {
				lastDebugClickTime = System.currentTimeMillis();
				}
			}
		});
		groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
		buyProBetaLayout = (LinearLayout) findViewById(R.id.ln_setting_buyprobeta);
		probetaText = (TextView) findViewById(R.id.tex_setting_probeta);
		wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);
		watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
		videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);

		powerAccelerationLayout = (RelativeLayout) findViewById(R.id.rl_setting_power_hardware_acceleration);
		powerAccelerationSwitch = (SwitchButton) findViewById(R.id.bt_setting_power_hardware_acceleration);
		newPowerIcon = (ImageView) findViewById(R.id.iv_new_power_setting);
		// Must run after the three power-acceleration views above are found, because
		// initPowerAdSwitch sets their visibility and listener.
		initPowerAdSwitch();

		// Checked in order free, beta, pro. Only the free version shows the buy row and group-buy
		// row, with the pay label. Beta sets the upgrade label but still hides both rows.
		if (VideoEditorApplication.isLiteVersion()) {
			purchaseState = 1;
			probetaText.setText(R.string.setting_pay);
			setBuyProVisible(true);
		} else if (VideoEditorApplication.isLabsVersion()) {
			purchaseState = 2;
			probetaText
			.setText(R.string.setting_updateto_normal_version);
			setBuyProVisible(false);
		} else if (VideoEditorApplication.isPro()) {
			purchaseState = 3;
			setBuyProVisible(false);
		} else {
			setBuyProVisible(false);
		}

		wipeoffWatermarkLayout.setVisibility(View.GONE);
		editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
		editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);

		faceResolutionLayout = (LinearLayout) findViewById(R.id.ln_setting_face_resolution);
		faceResolutionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaceResolutionDialog();
			}
		});
		faceResolutionText = (TextView) findViewById(R.id.tv_setting_face_resolution);
		final String[] resolutionSettings =
			getResources().getStringArray(R.array.gif_quality);
		// The stored face-resolution index (default 1) indexes gif_quality directly. The dialog in
		// showFaceResolutionDialog lists the same entries in reverse order.
		faceResolutionText.setText(resolutionSettings[VideoEditorPrefs.getFaceResolutionType(context, 1)]);

		exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
		// The export-mode row stays as laid out when background export is enabled or supported.
		// The empty branch leaves it untouched, and otherwise the row is removed.
		if (FxConfig.backgroundExportEnabled || FxConfig.isBackgroundExportSupported(this)) {
		} else {
			exportModeLayout.setVisibility(View.GONE);
		}

		qualitySubtitleText = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
		exportSubtitleText = (TextView) findViewById(R.id.tv_setting_export_subtitle);
		final String[] exportQualityList = {
			getString(R.string.export_mode_manual),
			getString(R.string.export_mode_fast),
			getString(R.string.export_mode_hd)};
		// The stored export quality (default 0) indexes three labels: 0 manual, 1 fast, 2 HD.
		qualitySubtitleText.setText(exportQualityList[VideoEditorPrefs.getExportType(context, 0)]);

		pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);
		// The export-path row shows only below SDK 19 and only when external storage exists. On 19
		// and above it is always removed.
		if (LocaleUtil.getSdkVersion() < kitKatSdk) {
			if (!VideoEditorApplication.hasExternalStorage()) {
				pathLayout.setVisibility(View.GONE);
			} else {
				pathLayout.setVisibility(View.VISIBLE);
			}
		} else {
			pathLayout.setVisibility(View.GONE);
		}

		final String[] exportPathTextList = getResources().getStringArray(R.array.set_path_list);
		int exportPathIndex = VideoEditorPrefs.getOutputPathType(context, 0);
		// Falls back to entry 0 when the stored path index is past the end of set_path_list, so
		// the subtitle lookup below cannot go out of bounds. Example: a stored 3 with a 3-entry
		// list becomes 0.
		if (exportPathIndex >= exportPathTextList.length) {
			exportPathIndex = 0;
		}

		exportSubtitleText.setText(exportPathTextList[exportPathIndex]);
		languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);
		rateLayout = (LinearLayout) findViewById(R.id.ln_setting_rate);
		updateLayout = (RelativeLayout) findViewById(R.id.ln_setting_update);
		updateIcon = (ImageView) findViewById(R.id.iv_need_update_setting);
		evaluateLayout = (LinearLayout) findViewById(R.id.ln_setting_evaluate);
		aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);
		squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);
		pushLayout = (LinearLayout) findViewById(R.id.ln_setting_push_z);

		// Only in debug mode, a long press on this text flips the static ConfigServer.isConnRelUrl
		// flag and toasts its new state. Returning false lets normal long-click handling continue.
		if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
			TextView open_conn_rel_url = (TextView) findViewById(R.id.setting_open_conn_rel_url);
			open_conn_rel_url.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
					ToastUtil.showToast(
							ConfigServer.isConnRelUrl ? "Release URL Open!"
									: "Release URL Close!");
					return false;
				}

			});
		}

		pushSwitch = (SwitchButton) findViewById(R.id.bt_setting_push_switch);
		fileScanSwitch = (SwitchButton) findViewById(R.id.bt_setting_file_scan);

		hardwareAccelerationLayout = (LinearLayout) findViewById(R.id.rl_setting_hardware_acceleration);
		hardwareAccelerationSwitch = (SwitchButton) findViewById(R.id.bt_setting_hardware_acceleration);

		facebookButton = (Button) findViewById(R.id.setting_follow_facebook);
		twitterButton = (Button) findViewById(R.id.setting_follow_twitter);
		instagramButton = (Button) findViewById(R.id.setting_follow_instagram);
		youtubeButton = (Button) findViewById(R.id.setting_follow_youtube);
		qqButton = (Button) findViewById(R.id.setting_follow_qq);
		wechatButton = (Button) findViewById(R.id.setting_follow_wechat);
		sinaButton = (Button) findViewById(R.id.setting_follow_sina);
		youkuButton = (Button) findViewById(R.id.setting_follow_youku);
		// Only three follow buttons start visible. The YouTube button is removed at the end of
		// initViews.
		facebookButton.setVisibility(View.VISIBLE);
		twitterButton.setVisibility(View.VISIBLE);
		instagramButton.setVisibility(View.VISIBLE);
		qqButton.setVisibility(View.GONE);
		wechatButton.setVisibility(View.GONE);
		sinaButton.setVisibility(View.GONE);
		youkuButton.setVisibility(View.GONE);

		guideLayout = (LinearLayout) findViewById(R.id.ln_setting_guide);
		feedbackLayout = (LinearLayout) findViewById(R.id.ln_setting_feekback);
		helpLayout = (LinearLayout) findViewById(R.id.ln_setting_help);

		termsPrivacyLayout = (LinearLayout) findViewById(R.id.ln_setting_terms_privacy);

		changelogLayout = (LinearLayout) findViewById(R.id.ln_setting_changelog);
		sendAppLayout = (LinearLayout) findViewById(R.id.ln_setting_sendapp);
		signOutLayout = (LinearLayout) findViewById(R.id.ln_setting_sign_out);
		// A login state of 0 removes the sign-out row and hides the send-app row's split line. The
		// sign-out row's own split line is always invisible.
		if (UserUtil.getLoginState() == 0) {
			sendAppLayout
					.findViewById(R.id.split_line)
					.setVisibility(View.INVISIBLE);
			signOutLayout.setVisibility(View.GONE);
		} else {
			signOutLayout.setVisibility(View.VISIBLE);
		}
		signOutLayout
				.findViewById(R.id.split_line)
				.setVisibility(View.INVISIBLE);
		// Sign-out logs the user out, toasts, and then applies the same layout as the logged-out
		// state above.
		signOutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserUtil.logout();
				ToastUtil.showToast(getResources().getString(R.string.user_logout));
				sendAppLayout
						.findViewById(R.id.split_line)
						.setVisibility(View.INVISIBLE);
				signOutLayout.setVisibility(View.GONE);
			}
		});

		// purchaseState is read when the row is clicked, not when the listener is created.
		buyProBetaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPurchaseDialog(purchaseState);
			}
		});

		editGuideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context,"SETTING_CLICK_EDIT_TIPS");
				ActivityLauncher.launch(context, EditGuideActivity.class);
			}
		});
		sendAppLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares a plain-text invite, made of a localized prefix and a download link,
				// through the system chooser.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.invite_friend_prefix)
						+ "http://editor.example/get");
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.setting_recommend_to_friend)));
			}
		});

		((LinearLayout) findViewById(R.id.la_setting_purchase))
		.setVisibility(View.GONE);

		feedbackLayout.setVisibility(View.GONE);

		// Maps the clicked row's id to a type constant held in the static settingType, then calls
		// showSettingOptions, which reads settingType to build the dialog. The assignment must
		// therefore come before the call. The push case returns without opening any dialog.
		OnClickListener settingClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ln_square_mode:
					settingType = squareType;
					break;
				case R.id.ln_setting_editor:
					settingType = editorType;
					break;
				case R.id.ln_setting_path:
					settingType = pathType;
					break;
				case R.id.ln_setting_language:
					settingType = languageType;
					break;
				case R.id.ln_setting_push_z:
					settingType = pushType;
					return;

				case R.id.ln_setting_watermark:
					settingType = watermarkType;
					break;
				case R.id.ln_setting_video_background:
					settingType = videoBackgroundType;
					break;
				case R.id.ln_setting_export_mode:
					settingType = exportModeType;
					break;
				default:
					break;
				}
				showSettingOptions();
			}
		};
		editorLayout.setOnClickListener(settingClickListener);
		exportModeLayout.setOnClickListener(settingClickListener);
		watermarkLayout.setOnClickListener(settingClickListener);
		videoBackgroundLayout.setOnClickListener(settingClickListener);
		pathLayout.setOnClickListener(settingClickListener);
		squareModeLayout.setOnClickListener(settingClickListener);

		// The push switch starts from the stored preference, and every toggle writes the new state
		// straight back.
		pushSwitch.setChecked(VideoEditorPrefs.isPushMessage(this));
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				VideoEditorPrefs.setPushMessage(SettingActivity.this, isChecked);
			}
		});

		// 根据编码尺寸与屏幕尺寸判断是否显示硬件加速选项
		int encodeArea = 0;
		// encodeArea stays 0 when encodeSize is null or has fewer than two entries.
		if (VideoEditorApplication.encodeSize != null
				&& VideoEditorApplication.encodeSize.length >= 2) {
			encodeArea = VideoEditorApplication.encodeSize[0]
					* VideoEditorApplication.encodeSize[1];
		}
		int screenArea = LocaleUtil.getScreenWidth(SettingActivity.this)
				* LocaleUtil.getScreenHeight(SettingActivity.this);
		// Because && binds tighter than ||, the row is hidden when the screen area is at most
		// 640*600 = 384000 and equals the encode area, or when the encode area is below 384000, or
		// when the SDK is below 18. Example: encode 1280x720 = 921600, screen 1080x1920 = 2073600
		// and SDK 21, so the row shows. A null encodeSize gives 0, so the row is hidden.
		if (screenArea <= 640 * 600 && screenArea == encodeArea || encodeArea < 640 * 600
				|| LocaleUtil.getSdkVersion() < 18) {
			hardwareAccelerationLayout.setVisibility(View.GONE);
		} else {
			hardwareAccelerationLayout.setVisibility(View.VISIBLE);
			// When FxConfig already has a configured hardware-encode value, both the switch and
			// the stored preference follow it. Otherwise the switch shows the stored preference.
			if (FxConfig.hwEncodeConfigured) {
				hardwareAccelerationSwitch.setChecked(FxConfig.hwEncodeEnabled);
				VideoEditorPrefs.setVideoHwEncode(context, FxConfig.hwEncodeEnabled);
			} else {
				hardwareAccelerationSwitch.setChecked(VideoEditorPrefs.isVideoHwEncode(this));
			}
		}

		hardwareAccelerationSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle stores the preference and sets the encode and decode flags together,
				// so they never differ after a change here. The toast text depends on the new
				// state.
				VideoEditorPrefs.setVideoHwEncode(context, isChecked);
				FxConfig.hwEncodeEnabled = isChecked;
				FxConfig.hwDecodeEnabled = isChecked;
				if (isChecked) {
					ToastUtil
					.showToast(
							R.string.setting_hw_acc_toast_2);
				} else {
					ToastUtil
					.showToast(
							R.string.setting_hw_acc_toast_1);
				}
			}
		});

		// File-scan state 0 removes the row, 1 shows it on and 2 shows it off. Toggling writes
		// back 1 or 2, so a visible row never stores 0.
		int showFileScan = VideoEditorPrefs.getFileScanNotificationOpen(this);
		LinearLayout fileScanLayout = (LinearLayout) findViewById(R.id.rl_setting_file_scan);
		if (showFileScan == 0) {
			fileScanLayout.setVisibility(View.GONE);
		} else {
			fileScanSwitch.setChecked(showFileScan == 1);
			fileScanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						VideoEditorPrefs.setFileScanNotificationOpen(context, 1);
					} else {
						VideoEditorPrefs.setFileScanNotificationOpen(context, 2);
					}
				}
			});
		}
		// The language row gets the shared listener only when AdConfigHelper allows language
		// setting; otherwise it is removed.
		if (AdConfigHelper.isLanguageSettingEnabled()) {
			languageLayout.setOnClickListener(settingClickListener);
		} else {
			languageLayout.setVisibility(View.GONE);
		}
		rateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context,"TELL_A_FRIEND");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/*");
				shareIntent
				.putExtra(
						Intent.EXTRA_SUBJECT,
						context.getResources().getString(
								R.string.settingg_share_friend_title));
				shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						context.getResources().getString(
								R.string.settingg_share_friend_text));
				shareIntent.putExtra(Intent.EXTRA_TITLE,
						context.getResources().getString(
								R.string.settingg_share_friend_title));
				context.startActivity(Intent.createChooser(shareIntent,
						"Share Text"));
			}
		});
		// The need_update flag in the update_info preferences only turns the update badge on.
		// Nothing here turns it back off.
		SharedPreferences updateSharedPre = context.getSharedPreferences(
				"update_info", Context.MODE_PRIVATE);
		Boolean needUpdate = updateSharedPre.getBoolean("need_update", false);
		if (needUpdate) {
			updateIcon.setVisibility(View.VISIBLE);
		}
		updateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MobclickAgent.onEvent(context,"SETTING_CLICK_UPDATE");
					// Opens a store search for this package. Any failure, such as no app handling
					// market URIs, is caught and printed.
					String reviewUrl = "market://search?q=pname:"
							+ VideoEditorApplication.appPackageName;
					Intent reviewIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(reviewUrl));
					startActivity(reviewIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		evaluateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE");
				DialogUtil.showEvaluateDialog(SettingActivity.this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");

						// open google play
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						// Targets the store app's browser activity explicitly with the
						// application's market URL when the store is installed. Otherwise it uses
						// a market details URI for this package. If no activity resolves either
						// intent, the data falls back to the market URL before launching.
						if (VideoEditorApplication.hasGooglePlay()) {
							i.setClassName("com.android.vending",
									"com.android.vending.AssetBrowserActivity");
							i.setData(Uri.parse(VideoEditorApplication
									.getAppMarketUrl()));
						} else {
							i.setData(Uri.parse("market://details?id="
									+ VideoEditorApplication.getInstance()
									.getApplicationContext().getPackageName()));
						}
						if (i.resolveActivity(getPackageManager()) == null) {
							i.setData(Uri.parse(VideoEditorApplication
									.getAppMarketUrl()));
						}
						startActivity(i);
					}
				});
			}
		});

		aboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the about dialog with the fade style; nothing else is stored or reported.
				AboutDialog aboutDialog = new AboutDialog(context,
						R.style.fade_dialog_style);
				aboutDialog.show();
			}
		});

		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		youkuButton.setOnClickListener(this);

		// Only in debug mode, a long press opens an input dialog whose OK button sets the ad
		// material time. Returning false keeps normal long-click handling.
		twitterButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
					final Dialog dialog = DialogUtil.showInputDialog(context, null, null);
					final EditText input = (EditText) dialog
							.findViewById(R.id.dialog_edit);

					Button button_ok = (Button) dialog.findViewById(
							R.id.bt_dialog_ok);
					button_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String textString = input.getText().toString();
							try {
								// Input that does not parse as an integer, including empty text,
								// throws inside the try and sets the time to 0. Example: "30" sets
								// 30, and "abc" sets 0. The dialog closes either way.
								AdTrafficControl.getInstace().setMaterialTime(
										Integer.parseInt(textString));
							} catch (Exception e) {
								e.printStackTrace();
								AdTrafficControl.getInstace().setMaterialTime(0);
							}
							dialog.dismiss();
						}
					});
					Button button_cancel = (Button) dialog.findViewById(
							R.id.bt_dialog_cancel);
					button_cancel.setTextColor(getResources().getColor(
							R.color.bt_dialog_cancel_color));

				}
				return false;
			}
		});

		guideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets every guide flag to true so the guides show again, committing each key
				// separately. It then returns to MainActivity with CLEAR_TOP, which clears the
				// activities above an existing main instance.
				SharedPreferences preferences = VideoEditorApplication.getGuidePreferences();
				preferences.edit().putBoolean("main_menu", true).commit();
				preferences.edit().putBoolean("choose_menu", true).commit();
				preferences.edit().putBoolean("choose_menu_new", true).commit();
				preferences.edit().putBoolean("choose_menu_new_one", true)
						.commit();
				preferences.edit().putBoolean("editop_menu", true).commit();
				preferences.edit().putBoolean("editop_trim", true).commit();
				preferences.edit().putBoolean("editop_text", true).commit();
				preferences.edit().putBoolean("editor_voice", true).commit();
				preferences.edit().putBoolean("editor_voice_set", true)
						.commit();
				preferences.edit().putBoolean("editop_music", true).commit();
				preferences.edit().putBoolean("editop_fx", true).commit();

				preferences.edit().putBoolean("editor_text", true).commit();
				LogUtil.log("dev", "--------------");
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		changelogLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the changelog from the path returned for false. If that read gives an
				// empty string, it retries with the path returned for true. The parsed lines go
				// into a list dialog that an outside touch cannot dismiss.
				String filePath = Tools.getChangelogPath(context, false);
				LogUtil.log(tag, "filePath======"+filePath);
				String infoString = Tools.readFile(context, filePath);
				if ("".equals(infoString)) {
					filePath = Tools.getChangelogPath(context, true);
					infoString = Tools.readFile(context, filePath);
				}
				ArrayList<String> infs = Tools.parseChangelog(infoString);
				LogUtil.log(tag, "infs======"+infs.size());
				ChangelogAdapter changelogAdapter = new ChangelogAdapter(context, infs);
				BaseDialog changelogDialog = (BaseDialog) DialogUtil.showListDialog(context,
						getString(R.string.changelog_setting), changelogAdapter,
						null);
				changelogDialog.setOutsideCancelable(changelogDialog, false);
			}
		});

		helpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "SETTING_CLICK_FAQ");
				StatisticsUtil.trackEvent("点击FAQ", new JSONObject());
				Intent intent = new Intent();
				intent.setClass(context, SettingHelpActivity.class);
				startActivity(intent);
			}
		});

		// 按住超过15秒松开时弹出隐藏对话框，否则打开条款与隐私页面
		termsPrivacyLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN records the press time. On ACTION_UP, a hold of at least 15000 ms
				// opens the test dialog, and a shorter one opens the terms page. Both paths reset
				// the time to 0 and return true, consuming the release. All other actions return
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastTermsTouchTime = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (System.currentTimeMillis() - lastTermsTouchTime >= 15000L) {
						if (Tools.isDebugMode(SettingActivity.this)) {
						}
						DialogUtil.showTestDialog(SettingActivity.this);
						lastTermsTouchTime = 0L;
						return true;
					} else {
						lastTermsTouchTime = 0L;
						MobclickAgent.onEvent(
								SettingActivity.this, "SETTING_CLICK_TERMS_PRIVACY");
						Intent intent = new Intent();
						intent.setClass(
								SettingActivity.this, SettingTermsPrivacyActivity.class);
						startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});

		youtubeButton.setVisibility(View.GONE);
		// The channel named here removes the wipe-off and buy rows, overriding the visibility set
		// from the purchase state.
		if(channel.equals("CHUANYIN")){
			wipeoffWatermarkLayout.setVisibility(View.GONE);
			setBuyProVisible(false);
		}
	}

	/**
	 * The buy row and group-buy row always share one visibility.
	 */
	private void setBuyProVisible(boolean visible) {
		if (visible) {
			buyProBetaLayout.setVisibility(View.VISIBLE);
			groupBuyLayout.setVisibility(View.VISIBLE);
		} else {
			groupBuyLayout.setVisibility(View.GONE);
			buyProBetaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 1 (free) offers the pro version and opens it with a utm tag. Type 2 (beta) offers the
	 * normal version and opens its store URL. Any other type leaves the title, tip and button text
	 * empty, and its confirm does nothing.
	 */
	private void showPurchaseDialog(final int type) {
		String title = "";
		String tip = "";
		String confirmButton = "";
		switch (type) {
		case 1:
			MobclickAgent.onEvent(this, "SETTING_BUY_PRO_VERSION");
			confirmButton = getString(R.string.setting_purchase);
			title = getString(R.string.app_pro_version);
			tip = getString(R.string.buy_pro_tip_content_new);
			break;
		case 2:
			MobclickAgent.onEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
			confirmButton =
					getString(R.string.setting_updateto_normal_version_ok);
			title = getString(R.string.setting_updateto_normal_version_title);
			tip = getString(R.string.setting_updateto_normal_version_content);
			break;
		}

		final Dialog buyProDialog =
				DialogUtil.showConfirmDialog(this, title, tip, true,
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type == 1) {
							MobclickAgent.onEvent(
									SettingActivity.this,
									"SETTING_BUY_PRO_VERSION_OK");
							String URL = "utm_source%3Dsetting_pro";
							VideoEditorApplication.openProPurchase(
									SettingActivity.this, URL);
						} else if (type == 2) {
							MobclickAgent.onEvent(
									SettingActivity.this,
									"SETTING_UPDATE_TO_NORMAL_VERSION_OK");
							openMarketUrl(VideoEditorApplication.getAppMarketUrl());
						}
					}
				});
		((Button) buyProDialog.findViewById(R.id.bt_dialog_ok))
				.setText(confirmButton);
		((Button) buyProDialog.findViewById(R.id.bt_dialog_cancel))
				.setTextColor(getResources().getColor(
						R.color.bt_dialog_cancel_color));
	}

	/**
	 * Returns immediately on a null URL. It targets the store app's browser activity when the
	 * store is installed, and swallows any launch exception.
	 */
	private void openMarketUrl(String url) {
		if (url == null) {
			return;
		}
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			if (VideoEditorApplication.hasGooglePlay()) {
				i.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
			}
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * 弹出对话框设置选项
	 */
	private static int settingType = 1;
	/**
	 * Type constants run from 1 to 8: editor 1, path 2, language 3, push 4, square 5, watermark 6,
	 * video background 7, export mode 8. They are constant expressions, so the switches can use
	 * them as case labels. settingType is static with default 1, so its value persists across
	 * instances of this screen.
	 */
	public final int editorType = 0x1;
	public final int pathType = editorType + 1;
	public final int languageType = pathType + 1;
	public final int pushType = languageType + 1;
	public final int squareType = pushType + 1;
	public final int watermarkType = squareType + 1;
	public final int videoBackgroundType = watermarkType + 1;
	public final int exportModeType = videoBackgroundType + 1;

	/**
	 * Builds the listener first, then picks the title, option labels and preselected index for the
	 * current settingType, and shows a single-choice dialog. Types with no branch keep an empty
	 * title, no options and index 0.
	 */
	private void showSettingOptions() {
		final OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// settingType is read when the choice changes, so it must still hold the row type
				// that opened the dialog.
				switch (settingType) {
				case editorType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setExportType(context, 0);
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setExportType(context, 1);
						break;
					case R.id.rb_2:
						VideoEditorPrefs.setExportType(context, 2);
						break;
					case R.id.rb_3:
						VideoEditorPrefs.setExportType(context, 3);
						break;
					}

					final String[] videoQualityList = {
						getString(R.string.export_mode_manual),
						getString(R.string.export_mode_fast),
						getString(R.string.export_mode_hd)};
					// Reads the stored quality back, so the subtitle shows what was actually
					// saved.
					qualitySubtitleText.setText(videoQualityList[VideoEditorPrefs.getExportType(context, 0)]);
					break;
				case pathType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setOutputPathType(context, 0);
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setOutputPathType(context, 1);

						break;
					case R.id.rb_2:
						VideoEditorPrefs.setOutputPathType(context, 2);
						break;
					}
					// After a path change, the storage state is reset and initialized again, the
					// new storage path is saved, and the directories are recreated. Only then is
					// the subtitle refreshed from the stored index.
					PathConfig.setStorage(VideoEditorPrefs.getOutputPathType(context, 0) + 1);
					final String[] exportPathTextList =
						getResources().getStringArray(R.array.set_path_list);
					exportSubtitleText.setText(exportPathTextList[VideoEditorPrefs.getOutputPathType(context, 0)]);
					break;

				// Language 0 means automatic and 1 means English. Choosing English also reports
				// the device's default locale.
				case languageType:
					switch (checkedId) {
					case R.id.rb_0:
						// auto
						AdConfigHelper.setLanguage(context, 0);
						break;
					case R.id.rb_1:
						// english
						AdConfigHelper.setLanguage(context, 1);
						reportDefaultLanguage();
						break;
					}
					break;
				// Square mode stores 0, 1 or 2 for the three radio rows. Each choice also sends
				// its own analytics event.
				case squareType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setSquareModeChoose(context, 0);
						MobclickAgent.onEvent(context,"SETTING_SQUARE_MODE_MANUALLY");
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setSquareModeChoose(context, 1);
						MobclickAgent.onEvent(context,"SETTING_SQUARE_MODE_ON");
						break;
					case R.id.rb_2:
						VideoEditorPrefs.setSquareModeChoose(context, 2);
						MobclickAgent.onEvent(context,"SETTING_SQUARE_MODE_OFF");
						break;
					}
					break;
				case pushType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setPushMessage(context, true);
						MobclickAgent.onEvent(context,"SETTING_RECEIVE_NOTIFICATIONS_ON");
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setPushMessage(context, false);
						MobclickAgent.onEvent(context,"SETTING_RECEIVE_NOTIFICATIONS_OFF");
						break;
					}
					break;
				case watermarkType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setWatermark(context, 0);
						MobclickAgent.onEvent(context,"SETTING_WATERMARK_ON");
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setWatermark(context, 1);
						MobclickAgent.onEvent(context,"SETTING_WATERMARK_OFF");
						break;
					}
					break;
				// Stores 1, 2 or 3 and sets FxConfig's blur and color mode at once, so the running
				// session uses the new background without rereading preferences. Only 3 turns blur
				// on.
				case videoBackgroundType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setVideoBackground(context, 1);
						FxConfig.blurBackground = false;
						FxConfig.backgroundColorMode = 1;
						MobclickAgent.onEvent(context,"SETTING_VIDEO_BACKGROUND_WHITE");
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setVideoBackground(context, 2);
						FxConfig.blurBackground = false;
						FxConfig.backgroundColorMode = 2;
						MobclickAgent.onEvent(context,"SETTING_VIDEO_BACKGROUND_BLACK");
						break;
					case R.id.rb_2:
						VideoEditorPrefs.setVideoBackground(context, 3);
						FxConfig.blurBackground = true;
						FxConfig.backgroundColorMode = 3;
						MobclickAgent.onEvent(context,"SETTING_VIDEO_BACKGROUND_GAUSE");
						break;
					}
					break;

				// Export mode stores the radio position 0, 1 or 2 as is.
				case exportModeType:
					switch (checkedId) {
					case R.id.rb_0:
						VideoEditorPrefs.setExportMode(context, 0);
						break;
					case R.id.rb_1:
						VideoEditorPrefs.setExportMode(context, 1);
						break;
					case R.id.rb_2:
						VideoEditorPrefs.setExportMode(context, 2);
						break;
					}
					break;
				}

					switch (settingType) {
					case languageType:
						sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
						break;
					}
			}
		};

		String title = "";
		String[] data = new String[0];
		int index = 0;
		switch (settingType) {
		case editorType:
			index = VideoEditorPrefs.getExportType(this, 0);
			title = getString(R.string.set_quality_info1);
			if(FxConfig.highResolutionEnabled &&
					Math.min(
							VideoEditorApplication.screenWidth,
							VideoEditorApplication.screenHeight) >= 1080){
				data = new String[]{
					getString(R.string.export_mode_manual),
					getString(R.string.export_mode_fast),
					getString(R.string.export_mode_hd)
				};
			}else{
				data = new String[]{
					getString(R.string.export_mode_manual),
					getString(R.string.export_mode_fast),
					getString(R.string.export_mode_hd)
				};
			}
			break;
		case pathType:
			index = VideoEditorPrefs.getOutputPathType(this, 0);
			title = getString(R.string.export_output_set);
			final String[] exportPathTextList =
				getResources().getStringArray(R.array.set_path_list);
			// The path dialog offers only the first two entries of set_path_list.
			data = new String[]{exportPathTextList[0], exportPathTextList[1]};
			break;
		case languageType:
			index = AdConfigHelper.getLanguage(this);
			title = getString(R.string.setting_language);
			data = new String[]{
				getString(R.string.setting_language_auto),
				getString(R.string.setting_language_english)
			};
			break;
		case squareType:
			index = VideoEditorPrefs.getSquareModeChoose(this);
			title = getString(R.string.setting_edit_mode);
			data = new String[]{
				getString(R.string.setting_edit_mode_manually),
				getString(R.string.setting_edit_mode_crop),
				getString(R.string.setting_edit_mode_fit)
			};
			break;
		case pushType:

			break;
		case watermarkType:
			index = VideoEditorPrefs.getWatermark(this);
			title = getString(R.string.set_watermark);
			data = new String[]{
				getString(R.string.setting_watermark_open),
				getString(R.string.setting_watermark_close)
			};
			break;

		case videoBackgroundType:
			// The stored background is 1 to 3, with default 3. Subtracting 1 turns it into a radio
			// position. Example: stored 2 (black) preselects position 1.
			index = VideoEditorPrefs.getVideoBackground(this, 3) - 1;
			title = getString(R.string.set_video_background);
			data =
					new String[]{
				getString(R.string.setting_video_background_white),
				getString(R.string.setting_video_background_black),
				getString(R.string.dialog_util_background_blur)
			};
			break;
		case exportModeType:
			index = VideoEditorPrefs.getExportMode(this, 0);
			title = getString(R.string.set_export_mode);
			data = new String[]{
				getString(R.string.export_mode_background),
				getString(R.string.export_mode_foreground)
			};
			break;
		}

		// The dialog preselects index, and checkedChangeListener runs each time the choice
		// changes.
		DialogUtil.showSingleChoiceDialog(this, title, data, index, checkedChangeListener);
	}

	/**
	 * Closes this screen when the settings-language broadcast registered in onResume arrives.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Sends the default locale as language_country, for example "en_US" for English in the US.
	 */
	private void reportDefaultLanguage() {
		String countryString = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		MobclickAgent.onEvent(context,
				"SETTING_LANGUAGE_DEFAULT", language + "_" + countryString);
	}

	/**
	 * Returns immediately on a null URL; otherwise it starts a plain VIEW intent for it.
	 */
	private void openUrl(String url) {
		if (url == null) {
			return;
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code falls to the default branch, which only logs the arguments.
		switch (requestCode) {
		default:
			LogUtil.trace("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Undoes the registration made in onResume. An exception, for example when no
			// registration took place, is caught and printed.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_follow_facebook:
			MobclickAgent.onEvent(context,"LEAD_SETTINGS_CLICK","Facebook");
			// Tries the Facebook app's page URI first. If starting it throws, for example when no
			// app handles that scheme, it opens the mobile web page instead.
			try {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("fb://page/YOUR_PAGE_ID")));
			} catch (Exception e) {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("https://m.facebook.com/exampleapp")));
			}
			break;
		case R.id.setting_follow_sina:
			openUrl("http://www.weibo.com/u/YOUR_USER_ID");
			break;
		case R.id.setting_follow_qq:
			// Shows the QQ group number and key from preferences in a message dialog instead of
			// opening a link.
			String qqGroupNumber = VideoEditorPrefs.getQqsAccount();
			String qqGroupKey = VideoEditorPrefs.getQqsAccount2();
			String qqTip =
					String.format(getString(R.string.join_qq_group_way),
							qqGroupNumber, qqGroupKey);
			DialogUtil.showMessageDialog(context, qqTip, true);
			break;
		case R.id.setting_follow_youtube:
			MobclickAgent.onEvent(context,"LEAD_SETTINGS_CLICK","Youtube");
			openUrl("https://www.youtube.com/channel/YOUR_CHANNEL_ID");
			break;
		case R.id.setting_follow_instagram:
			MobclickAgent.onEvent(context,"LEAD_SETTINGS_CLICK","Instagram");
			openUrl("https://www.instagram.com/exampleapp");
			break;
		case R.id.setting_follow_youku:
			openUrl("http://i.youku.com/exampleapp");
			break;
		case R.id.setting_follow_wechat:
			// Shows the WeChat account from preferences in a message dialog built from a format
			// string.
			String wechat = VideoEditorPrefs.getWechatAccount();
			String tipWechat = String.format(getString(R.string.join_wechat_way), wechat);
			DialogUtil.showMessageDialog(context, tipWechat, true);
			break;
		case R.id.setting_follow_twitter:
			MobclickAgent.onEvent(context,"LEAD_SETTINGS_CLICK","Twitter");
			openUrl("https://twitter.com/exampleapp");
			break;
		}
	}

	/**
	 * Shows the power-acceleration row only when a non-empty config is stored and the feature is
	 * enabled. The config JSON is parsed with Gson into PowerAdResponse, and any other case
	 * removes the row.
	 */
	private void initPowerAdSwitch() {
		String powerAdConfig = AppSettings.getPowerAdJson(context);
		if (!TextUtils.isEmpty(powerAdConfig) && AppSettings.isPowerAdEnabled(context)) {
			Gson gson = new Gson();
			PowerAdResponse powerAdResponse = gson.fromJson(powerAdConfig.toString(), PowerAdResponse.class);
			// A positive unlock interval in days is required to show the row. A value of 0 or less
			// removes it.
			if (powerAdResponse.getUnlock_interval_day() > 0) {
				powerAccelerationLayout.setVisibility(View.VISIBLE);

				// The new badge shows until the setting has been clicked once.
				if (!AppSettings.isPowerSettingClicked(context)) {
					newPowerIcon.setVisibility(View.VISIBLE);
				} else {
					newPowerIcon.setVisibility(View.GONE);
				}

				powerAccelerationSwitch.setChecked(AppSettings.isPowerSwitchOn(SettingActivity.this));
				powerAccelerationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Any toggle marks the setting as clicked and shown and hides the badge.
						// It then stores the switch state and sends matching on or off events to
						// both analytics services.
						AppSettings.setPowerSettingClicked(SettingActivity.this, true);
						AppSettings.setFastChargeFirstShow(SettingActivity.this, false);

						if (newPowerIcon.getVisibility() == View.VISIBLE) {
							newPowerIcon.setVisibility(View.GONE);
						}

						if (isChecked) {
							MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_ON", "主页设置");
							AppSettings.setPowerSwitchOn(SettingActivity.this, true);
							try {
								JSONObject extras = new JSONObject();
								extras.put("是否打开锁屏", "是");
								StatisticsUtil.trackEvent("锁屏相关事件", extras);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_OFF", "主页设置");
							AppSettings.setPowerSwitchOn(SettingActivity.this, false);
							try {
								JSONObject extras = new JSONObject();
								extras.put("是否打开锁屏", "否");
								StatisticsUtil.trackEvent("锁屏相关事件", extras);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				powerAccelerationLayout.setVisibility(View.GONE);
			}
		} else {
			powerAccelerationLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * The dialog lists gif_quality in reverse order, so a radio position and a stored index map
	 * onto each other through 2 minus the value.
	 */
	private void showFaceResolutionDialog() {
		final OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The top radio row (rb_0) stores 2, rb_1 stores 1 and rb_2 stores 0. The row
				// subtitle is then refreshed from the stored index.
				switch (checkedId) {
				case R.id.rb_0:
					VideoEditorPrefs.setFaceResolutionType(context, 2);
					break;
				case R.id.rb_1:
					VideoEditorPrefs.setFaceResolutionType(context, 1);
					break;
				case R.id.rb_2:
					VideoEditorPrefs.setFaceResolutionType(context, 0);
					break;
				}
				final String[] resolutionSettings =
					getResources().getStringArray(R.array.gif_quality);
				faceResolutionText.setText(resolutionSettings[VideoEditorPrefs.getFaceResolutionType(context, 1)]);
			}
		};

		final String[] resolutionList = context.getResources().getStringArray(R.array.gif_quality);
		// Reverses the three gif_quality entries so that entry 2 is listed first.
		String[] data = new String[]{
			resolutionList[2],
			resolutionList[1],
			resolutionList[0]
		};

		// 选项顺序与存储顺序相反
		int converseResolutionIndex = VideoEditorPrefs.getFaceResolutionType(context, 1);
		int originResolutionIndex = converseResolutionIndex;
		// Converts the stored index to a dialog position: 0 becomes 2, 2 becomes 0, and 1 stays 1.
		// Example: a stored 0 preselects the bottom row, which shows gif_quality[0].
		if (converseResolutionIndex == 0) {
			originResolutionIndex = 2;
		} else if (converseResolutionIndex == 2) {
			originResolutionIndex = 0;
		}

		DialogUtil.showSingleChoiceDialog(
				this,
				getResources().getString(R.string.set_face_resolution_info),
				data,
				originResolutionIndex,
				checkedChangeListener);
	}
}
