/*
 * Runs the video editor screen: it binds the editor views, switches among four toolbox tabs, and
 * forwards list taps to the theme, filter, music and tool handlers. The options menu opens the
 * editor settings screen or starts export. Export can first show an interstitial ad, and a locked
 * theme can divert it to a Facebook share prompt instead. Playback goes through setPlayState,
 * which guards on the player and timeline manager and caches the timeline's total duration. The
 * static fields are shared by every instance and are read when the settings intent is built and
 * when resources and preferences are resolved.
 */
package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.BaseDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.view.HorizontalListView;
import hl.productor.player.PreviewPlayer;
import java.util.Arrays;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener,
		View.OnTouchListener {
	/**
	 * Bus handler that reacts only to event types 6 through 9, each of which rebuilds the theme
	 * adapters; every other event type is ignored.
	 */
	private class EditorEventListener implements BusEventHandler {
		@Override
		public void onEditorEvent(EditorEvent editorEvent) {
			switch (editorEvent.getEventType()) {
				case 6:
				case 7:
				case 8:
				case 9:
					refreshThemeAdapters();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Static fields outlive any single instance; clipCount and exportHeight are copied into the
	 * settings intent extras when that screen is opened.
	 */
	public static int editorState;
	public static int editorIndex;
	/**
	 * Used for resources, preferences, toasts and dialogs, and shareToFacebook casts it to
	 * EditorActivity, so holding any other Context would throw ClassCastException there.
	 */
	public static Context sAppContext;
	public static int clipCount = 0;
	public static int exportHeight = 0;

	private RelativeLayout editorContainer;
	private ImageView mTabSlider;
	private boolean isLoading;
	private HorizontalListView bottomMaterialList;
	private HorizontalListView filterList;
	private HorizontalListView effectListView2;
	private HorizontalListView advanceListView;
	private ImageView fxImage;
	private RelativeLayout musicNewLayout;
	private RadioGroup mTabGroupSecond;
	private ImageView indicatorImage;
	private TextView endTimeText;
	private LinearLayout controlBar;
	private LinearLayout headerBar;
	private HorizontalListView filterListView;
	private EffectListAdapter filterAdapter;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private RadioButton editRadio;
	private RadioButton mTabRadioSecond1;
	private RadioButton mTabRadioSecond0;
	private RadioButton mTabRadioSecond3;
	private RelativeLayout markerLayout;
	private ProgressDialog progressDialog;
	private final int fixedValue;
	int depthIndex;
	private int editorMode;
	/**
	 * X position the tab indicator last slid to; the next tab animation starts from here.
	 */
	private int indicatorLeft;
	private PreviewPlayer mPlayer;
	private ClipManager timelineManager;
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	private int clipStartIndex;
	/**
	 * Filled lazily from the timeline on the first play when it is still zero or negative.
	 */
	private float totalDuration;
	/**
	 * While true, taps on the filter list are ignored.
	 */
	private boolean fullscreenClickLocked;
	private int currentTab2;
	private boolean exportEnabled;
	/**
	 * One-shot flag: the next start in setPlayState prepares the player without playing, then
	 * clears the flag.
	 */
	private boolean autoPlayDisabled;
	private boolean isSelecting;
	/**
	 * Receives message 0 one second after the export item is tapped while an interstitial is
	 * ready; the export flow continues from there.
	 */
	final Handler handler;
	boolean tabPending;

	/**
	 * Must run after the content view is set, since every findViewById result is dereferenced
	 * without a null check; it also selects the first tab before any listener is attached.
	 */
	private void initViews(String title) {
		indicatorImage = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
		// Each of the four toolbox tabs gets an equal share of the screen width, e.g. 1080 px wide
		// gives a 270 px indicator.
		int width = this.getResources().getDisplayMetrics().widthPixels / 4;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorImage
				.getLayoutParams();
		params.width = width;

		indicatorImage.setLayoutParams(params);

		initIndicator();
		bottomMaterialList = (HorizontalListView) findViewById(R.id.ln_editor_theme_cloud_eye);

		headerBar = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);
		musicNewLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new_cloud_eye);
		filterList = (HorizontalListView) findViewById(R.id.ln_editor_fx_cloud_eye);
		effectListView2 = (HorizontalListView) findViewById(R.id.ln_editor_music_cloud_eye);
		advanceListView = (HorizontalListView) findViewById(R.id.ln_editor_advance_cloud_eye);
		fxImage = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);

		mTabRadioSecond0 = (RadioButton) findViewById(R.id.toolbox_theme_cloud_eye);
		mTabRadioSecond1 = (RadioButton) findViewById(R.id.toolbox_preset_music_cloud_eye);
		editRadio = (RadioButton) findViewById(R.id.toolbox_edit_cloud_eye);
		mTabRadioSecond3 = (RadioButton) findViewById(R.id.toolbox_setting_cloud_eye);

		markerLayout = (RelativeLayout) findViewById(R.id.rl_marker_editor_cloud_eye);
		// The marker layout stays in its layout-defined state unless this preference is set.
		if (VideoEditorPrefs.isNewMosaicV2Tip(sAppContext)) {
			markerLayout.setVisibility(View.VISIBLE);
		}

		initTabRadios();

		mTabGroupSecond = (RadioGroup) findViewById(R.id.toolbox_group_cloud_eye);

		// Initial colours must match the theme case of the listener below, because no
		// checked-change event fires for this initial state.
		mTabRadioSecond0
				.setTextColor(sAppContext
						.getResources()
						.getColor(
								R.color.theme_color));
		mTabRadioSecond1.setTextColor(sAppContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		editRadio.setTextColor(sAppContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		mTabRadioSecond3.setTextColor(sAppContext.getResources().getColor(
				R.color.toolbox_edit_text_color));
		mTabRadioSecond0.setChecked(true);
		mTabRadioSecond1.setChecked(false);
		editRadio.setChecked(false);
		mTabRadioSecond3.setChecked(false);
		showSecondTab(0, true);
		mTabGroupSecond
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						isSelecting = false;
						// index of the tab button the indicator slides to
						int index = 0;

						// The slot index is the radio's child position in the group and drives the
						// indicator, while the showSecondTab code selects the panel; they differ,
						// e.g. edit is slot 2 but panel 3, and setting is slot 3 but panel 8.
						switch (checkedId) {
						case R.id.toolbox_theme_cloud_eye:
							index = 0;
							mTabRadioSecond0.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.theme_color));
							mTabRadioSecond1.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond3.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));

							showSecondTab(0, true);
							MobclickAgent.onEvent(sAppContext,
									"CLICK_EDITOR_SCREEN_THEME");

							break;

						case R.id.toolbox_edit_cloud_eye:
							index = 2;
							mTabRadioSecond0.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond1.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(sAppContext.getResources()
									.getColor(R.color.theme_color));
							mTabRadioSecond3.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							showSecondTab(3, true);
							MobclickAgent
									.onEvent(sAppContext, "CLICK_EDITOR_SCREEN_ADVACNE");

							break;
						case R.id.toolbox_preset_music_cloud_eye:
							index = 1;
							mTabRadioSecond0.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond1.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.theme_color));
							mTabRadioSecond3.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							showSecondTab(2, true);

							break;

						case R.id.toolbox_setting_cloud_eye:
							index = 3;
							mTabRadioSecond0.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond1.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editRadio.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.toolbox_edit_text_color));
							mTabRadioSecond3.setTextColor(sAppContext
									.getResources()
									.getColor(R.color.theme_color));
							showSecondTab(8, true);

							break;
						default:
							break;
						}

						tabPending = false;
						currentTab2 = index;
						if (index != -1) {
							// Slides from the previous tab's left edge to the new one's, e.g. from
							// 0 to 270 when moving to slot 1 on a 1080 px screen.
							TranslateAnimation animation = new TranslateAnimation(
									indicatorLeft, mTabGroupSecond.getChildAt(index).getLeft(), 0f, 0f);
							animation
									.setInterpolator(new AccelerateDecelerateInterpolator());
							animation
									.setDuration(getResources()
											.getInteger(
													R.integer.slider_anim_duration));
							// A TranslateAnimation does not move the view's layout, so fill-after
							// keeps the indicator drawn at the target instead of snapping back.
							animation.setFillAfter(true);
							indicatorImage.startAnimation(animation);
							// Stored so the next tab change animates from this position rather
							// than from the origin.
							indicatorLeft = mTabGroupSecond.getChildAt(index).getLeft();
						}

					}
				});

		bottomMaterialList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onThemeItemClick(parent, view, position, id);
					}
				});
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignore taps until a player exists and while the fullscreen lock is set.
				if ((mPlayer == null) || fullscreenClickLocked) {
					return;
				}
				// The highlight is updated before the effect is applied, so the list shows the
				// choice even while applyFx runs.
				filterAdapter.setSelectIndex(position);
				MobclickAgent.onEvent(EditorActivity.this,
						EditorSetup.buildEventName(EditorSetup.getFxName(position), 3));

				applyFx(position,
						com.obsavel.videoeditor.config.EditorSetup.EffectItem.SET_ALL_SELECT_VALUES,
						false, true);

			}
		});
		effectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMusicItemClick(parent, view, position, id);
			}
		});
		advanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onToolItemClick(parent, view, position, id);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The export item's enabled state always mirrors exportEnabled whenever the menu is
		// re-prepared.
		if (exportEnabled) {
			menu.findItem(R.id.action_export).setEnabled(true);
		} else {
			menu.findItem(R.id.action_export).setEnabled(false);
		}
		// Editor mode 2 hides the settings item; every other mode shows it.
		if (editorMode == 2) {
			menu.findItem(R.id.action_settings).setVisible(false);
		} else {
			menu.findItem(R.id.action_settings).setVisible(true);
		}

		// Once the settings item has been tapped, it keeps the ic_edit_setting icon.
		if (AppSettings.isSettingsClicked(sAppContext)) {
			menu.findItem(R.id.action_settings).setIcon(
					R.drawable.ic_edit_setting);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.action_settings:
			MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
			// The clicked flag is stored only on the first tap, which also swaps the icon
			// immediately without waiting for the menu to be re-prepared.
			if (AppSettings.isSettingsClicked(sAppContext) == false) {
				AppSettings.setSettingsClicked(sAppContext, true);
				item.setIcon(R.drawable.ic_edit_setting);
			}
			Intent intent = new Intent();
			intent.putExtra("glViewWidth", clipCount);
			intent.putExtra("glViewHeight", exportHeight);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
			// Request code 18 marks the result as coming from the settings screen.
			startActivityForResult(intent, 18);
			return true;
		case R.id.action_export:
			// show the interstitial first; the handler continues after the delay
			if (!AppSettings.isAdsRemoved(sAppContext)
					&& !VideoEditorApplication.adsDisabled
					&& AdmobInterstitialAdForHome.getInstance().isLoaded()) {
				progressDialog = ProgressDialog.show(sAppContext, "",
						sAppContext.getString(R.string.loading));
				handler.sendEmptyMessageDelayed(0, 1000L);
				return true;
			}
			// These guards run only when no ad is shown, and in this order, so a missing player or
			// project or a rapid second tap exits before playback is paused or anything is saved.
			if (mPlayer == null) {
				return true;
			}

			if (mediaDatabase == null) {
				return true;
			}

			if (isDoubleClick()) {
				return true;
			}
			// Passing the current playing state into setPlayState takes its pause branch, so
			// export never starts while the preview is running.
			if (mPlayer.isPlaying()) {
				setPlayState(mPlayer.isPlaying(), true);
			}
			// When the project's theme matches EditorSetup.getThemeId(2) and neither the theme
			// unlock nor the pro version applies, export is replaced by a dialog whose only action
			// is the Facebook share.
			if (mediaDatabase.getFxThemeU3DEntity() != null &&
					mediaDatabase.getFxThemeU3DEntity().fxThemeId == EditorSetup.getThemeId(2)
					&& !AppSettings.isThemeUnlocked(sAppContext)
					&& !VideoEditorApplication.isProVersion()) {
				MobclickAgent.onEvent(EditorActivity.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
				final View themePicker = LayoutInflater.from(sAppContext).inflate(R.layout.dialog_facebook_share, null);
				final Dialog dialog = new BaseDialog(sAppContext, R.style.fade_dialog_style);
				dialog.setContentView(themePicker);
				LinearLayout ll_share_facebook = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
				ll_share_facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
						shareToFacebook();

					}
				});
				dialog.show();
			} else {
				MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_EXPORT");
				if (mediaDatabase.hasAudio()) {
					MobclickAgent.onEvent(EditorActivity.this, "EXPORT_HAD_AUDIO");
				}
				// The stored export type, defaulting to 0, is read before saving so the export
				// dialog sees the latest choice.
				clipStartIndex = VideoEditorPrefs.getExportType(
						sAppContext, 0);
				// The project is saved before the export dialog opens.
				saveProject();
				LogUtil.debug("showExportDialog", "showExportDialog---77777");
				showExportDialog2();
			}
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shares a fixed link post; with no token or an expired one it logs in for publish permission
	 * first and shares from the login callback. Cancel, error, or a share dialog that cannot show
	 * all end in the same failure toast.
	 */
	private void shareToFacebook() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken == null || accessToken.isExpired()) {
			LoginManager loginManager = LoginManager.getInstance();
			// The cast requires sAppContext to be this activity; any other Context throws here.
			loginManager.logInWithPublishPermissions((EditorActivity) sAppContext, Arrays.asList("publish_actions"));
			// The login result is delivered through callbackManager, so it only arrives if
			// activity results are forwarded to that manager.
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					handleLoginResult(loginResult);
				}

				@Override
				public void onCancel() {
					ToastUtil.showToast(R.string.share_facebook_unlock_fail);
				}

				@Override
				public void onError(FacebookException error) {
					ToastUtil.showToast(R.string.share_facebook_unlock_fail);
				}

				public void handleLoginResult(LoginResult loginResult) {
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
								.setContentTitle(getResources().getString(com.kyleduo.switchbutton.R.string.app_name))
								.setContentDescription(getResources().getString(R.string.share_facebook_content))
								.setImageUrl(Uri.parse("http://www.app.example/img/share_big.png"))
								.setContentUrl(Uri.parse("http://www.app.example/get"))
								.build();
						shareDialog.show(shareLinkContent);
					} else {
						ToastUtil.showToast(R.string.share_facebook_unlock_fail);
					}
				}
			});
		} else {
			// A valid token skips login, and the same content is built and shown directly.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
						.setContentTitle(getResources().getString(com.kyleduo.switchbutton.R.string.app_name))
						.setContentDescription(getResources().getString(R.string.share_facebook_content))
						.setImageUrl(Uri.parse("http://www.app.example/img/share_big.png"))
						.setContentUrl(Uri.parse("http://www.app.example/get"))
						.build();
				shareDialog.show(shareLinkContent);
			} else {
				ToastUtil.showToast(R.string.share_facebook_unlock_fail);
			}
		}
	}

	/**
	 * Syncs the filter list highlight with the current clip's stored filter index, using the
	 * project's current clip when none is cached.
	 */
	private void refreshFilterSelection(int firstClip) {

		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();

			// A project with no current clip leaves the highlight unchanged.
			if (currentClip == null) {
				return;
			}

		}

		// Returns when the filter list is missing or not visible, so its adapter is only touched
		// while that list is on screen.
		if (filterListView == null || filterListView.getVisibility() != View.VISIBLE) {
			return;
		}

		System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);

		filterAdapter.setSelectIndex(currentClip.fxFilterEntity.index);

	}

	/**
	 * The playing argument is the state before the tap: true takes the pause path, which shows the
	 * control bar and resets the player view; false prepares and starts playback. Nothing happens
	 * while loading or before the player and timeline manager exist.
	 */
	public void setPlayState(boolean playing, boolean updateButton) {
		LogUtil.debug("EDITOR", "$$$ click play/pause button");
		if ((mPlayer == null) || (timelineManager == null) || isLoading) {
			return;
		}

		if (playing) {
			controlBar.setVisibility(View.VISIBLE);
			resetPlayerView();
		} else {
			controlBar.setVisibility(View.GONE);
			mPlayer.prepare();
			// Consumes the one-shot flag: the player is prepared but not started, and selection
			// mode is switched on instead.
			if (autoPlayDisabled) {
				autoPlayDisabled = false;
				isSelecting = true;
			} else {
				mPlayer.play();
			}
			// Any pending seek is cleared so it is not replayed after this start.
			if (mPlayer.getPendingSeek() != -1) {
				mPlayer.setPendingSeek(-1);
			}
			if (totalDuration <= 0) {
				totalDuration = timelineManager.getTimeline()
						.getTotalDuration();
			}

			// Services are bound only when rendering is more than 0.1 before the end, in the same
			// units as the timeline duration, e.g. with a total of 10.0 only a render time below
			// 9.9 binds them.
			if (mPlayer.getRenderTime() < (totalDuration - 0.1f)) {
				bindAllServices();
			}

		}
	}

}
