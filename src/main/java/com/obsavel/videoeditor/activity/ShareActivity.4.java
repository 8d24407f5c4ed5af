/*
 * Sets up the share screen that sends an exported media file at outputPath to other apps.
 * initViews binds the views and picks one of two button panels from editMode. It then gives each
 * share target a click handler. Each handler logs an analytics event and looks up the target app
 * with findShareResolveInfo, opening a store or web link through openLinkDialog when the app is
 * absent. When the app is present, edit modes 1 and 4 build an ACTION_SEND intent for the file
 * directly, while every other mode hands a numeric code and the resolved target to dispatchShare.
 * outputPath, editMode, editorType, context and contentView must be set before initViews runs or a
 * button is tapped.
 */
package com.obsavel.videoeditor.activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ResolveListAdapter;
import com.obsavel.videoeditor.tool.ShareChooserDialog;
import com.obsavel.videoeditor.tool.ShareTargetItem;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the share screen's state across the click handlers; the public static instance lets the
 * More chooser reach this activity's package manager and context.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
	/**
	 * Starts null; the More handler reads its packageManager and passes it as the dialog context,
	 * so it must point at the live activity before that button is tapped.
	 */
	public static ShareActivity instance = null;
	/**
	 * Values 1 and 4 mean the handlers send outputPath themselves; any other value routes the tap
	 * to dispatchShare and shows the save panel instead of the extra share panel.
	 */
	int editMode = 0;

	/**
	 * Each store link appends a package detail path to storeBaseUrl and is opened through
	 * openLinkDialog only when findShareResolveInfo finds no installed app for that package.
	 */
	String instagramUrl = VideoEditorApplication.storeBaseUrl + "apps/details?id=com.instagram.android";
	String youtubeUrl = VideoEditorApplication.storeBaseUrl + "apps/details?id=com.google.android.youtube";
	String facebookUrl = VideoEditorApplication.storeBaseUrl + "apps/details?id=com.facebook.katana";
	String whatsAppUrl = VideoEditorApplication.storeBaseUrl + "apps/details?id=com.whatsapp";
	String lineUrl = VideoEditorApplication.storeBaseUrl + "apps/details?id=jp.naver.line.android";
	String weixinUrl = "http://weixin.qq.com/";
	/**
	 * Opened through openLinkDialog when no installed activity is found for the weibo package.
	 */
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	boolean exportFlag = false;
	ResolveInfo resolveInfo = null;

	public static boolean isExporting = false;

	/**
	 * Read by the Facebook handler together with a saved preference so the tip appears only once,
	 * on the first tap while this flag is true.
	 */
	public static boolean facebookAuthPending = false;

	private String editorType = "";

	/**
	 * Set true just before any direct-mode share is built; nothing in initViews resets it to
	 * false.
	 */
	private boolean hasUserChosenExport = false;

	private Context context;
	private PackageManager packageManager;
	private Toolbar toolbar;
	/**
	 * Absolute path of the exported file; most direct-share handlers do nothing when it is null.
	 */
	String outputPath;
	private TextView durationView;
	private RelativeLayout bottomLayout;
	private RelativeLayout galleryVaultLayout;
	private LinearLayout shareExLayout;
	private RelativeLayout hidableLayout;
	private ScrollView scrollViewTop;
	private ImageView playButton;
	private ScrollView scrollView;
	/**
	 * Must be non-null before initViews, because the music play button and the preview layout are
	 * looked up through it rather than through findViewById.
	 */
	private View contentView;
	private ImageView thumbnailView;


	/**
	 * Order matters here: the toolbar must be installed as the action bar before
	 * getSupportActionBar is called, or that call returns null and the next line throws.
	 */
	public void initViews() {
		toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.share));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		setupExportModeButtons();

		// Set after the action bar is installed, so this icon is the one shown on the up button.
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		durationView = (TextView)findViewById(R.id.tv_video_time_size);
		shareExLayout = (LinearLayout)findViewById(R.id.ln_share_ex);
		bottomLayout = (RelativeLayout)findViewById(R.id.ll_btn_save_to_my_studio);
		galleryVaultLayout = (RelativeLayout)findViewById(R.id.btn_save_to_my_studio);
		galleryVaultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoEditorApplication.getInstance();
				// Repeated taps in quick succession are dropped, so one burst of taps starts a
				// single save hand-off.
				if(!VideoEditorApplication.isFastClick())
				{
					MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
					// Hands off with code 1 and no resolved target.
					dispatchShare(1,null);
				}
			}
		});

		hidableLayout = (RelativeLayout)findViewById(R.id.rl_upload_youtube);
		scrollViewTop = (ScrollView)findViewById(R.id.scroll_view_video_path);
		playButton = (ImageView)findViewById(R.id.bt_share_pre);
		musicPlayButton = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
		videoPlayLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);

		videoPlayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// 0 = video, 1 = audio, anything else is treated as an image
				String type = Tools.getMediaType(outputPath) == 0 ? "video/*"
						: Tools.getMediaType(outputPath) == 1 ? "audio/*" : "image/*";
				intent.setDataAndType(Uri.parse("file://" + outputPath), type);
				context.startActivity(intent);
			}
		});

		// Modes 1 and 4 share the file directly; other modes go through dispatchShare
		if (1 == editMode || 4 == editMode) {
			// Direct modes hide the save-to-studio panel and show the extra share panel; every
			// other mode does the reverse.
			bottomLayout.setVisibility(View.GONE);
			shareExLayout.setVisibility(View.VISIBLE);
		} else {
			shareExLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}

		linearLayoutLeft = (LinearLayout) findViewById(R.id.share_to_grid1);
		linearLayoutRight = (LinearLayout) findViewById(R.id.share_to_grid2);

		weiboLayout = (FrameLayout) findViewById(R.id.to_weibo);
		weiboLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Every share handler starts this way, tagging a click event with its platform
				// label; a JSONException is only printed, so the share still goes ahead.
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "微博");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				// A null result means the app is not installed, which sends the user to the link
				// dialog instead of sharing.
				ResolveInfo info = findShareResolveInfo(context,
						"com.sina.weibo");
				if (info == null) {
					openLinkDialog(weiboUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Intent intent1 = new Intent();

							// An explicit component built from the resolved activity sends the
							// intent straight to that activity with no system chooser.
							ComponentName comp = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							intent1.setComponent(comp);
							intent1.setAction("android.intent.action.SEND");
							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intent1.setType("audio/*");
							} else {
								intent1.setType("video/*");
							}

							File f = new File(outputPath);

							// The intent starts only when the path names an existing regular file;
							// otherwise the tap silently does nothing.
							if (null != f && f.exists() && f.isFile()) {
								if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
									intent1.setType("audio/*");
								} else {
									intent1.setType("video/*");
								}
								intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
								startActivity(intent1);
							}
						}
					} else {
						// In non-direct modes the resolved target is passed along with code 4.
						dispatchShare(4, info);
					}

				}
			}
		});
		instagramLayout = (FrameLayout) findViewById(R.id.to_instagram);
		instagramLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "instagram");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				ResolveInfo info = findShareResolveInfo(context,
						"com.instagram.android");
				if (info == null) {
					openLinkDialog(instagramUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Uri uri = Uri.parse(outputPath);
							ComponentName comp = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							Intent intentInstagram = new Intent(
									Intent.ACTION_SEND);
							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intentInstagram.setType("audio/*");
							} else {
								intentInstagram.setType("video/*");
							}
							intentInstagram.setComponent(comp);
							intentInstagram.putExtra(Intent.EXTRA_TITLE, "Title");
							intentInstagram.putExtra(Intent.EXTRA_SUBJECT,"Subject");
							intentInstagram.putExtra(Intent.EXTRA_TEXT,"#videoshowapp made with @videoshowapp");
							intentInstagram.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intentInstagram);
						}
					} else {
						// Non-direct modes hand off with code 5 and the resolved target.
						dispatchShare(5, info);
					}
				}
			}
		});
		youtubeLayout = (FrameLayout) findViewById(R.id.to_youtube);
		youtubeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ContentValues content;

				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "youtube");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				ResolveInfo info = findShareResolveInfo(context,
						"com.google.android.youtube");
				if (info == null) {
					openLinkDialog(youtubeUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
					if (1 == editMode || 4 == editMode) {
						hasUserChosenExport = true;
						// In direct mode the file is registered as a MediaStore video row so the
						// share can carry a content URI instead of a raw path.
						content = new ContentValues(4);
						content.put(Video.VideoColumns.DATE_ADDED,
								System.currentTimeMillis() / 1000);
						content.put(Video.Media.MIME_TYPE, "video/mp4");
						LogUtil.log("cxs", "share path = " + outputPath);
						content.put(MediaStore.Video.Media.DATA, outputPath);
						ContentResolver resolver = context
								.getContentResolver();
						// insert returns null when the row cannot be created, which leads to the
						// lookup fallback below.
						Uri uri = resolver.insert(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

						// Fall back to an existing media store entry for the file
						if (null == uri) {
							// If no existing row matches the path either, a toast and a failure
							// event are issued and the handler returns before building any intent.
							String videoUri = ShareActivity.getVideoUriByPath(context, outputPath);
							if (null == videoUri) {
								ToastUtil.showToast(
										context.getResources().getString(R.string.share_info_error),
										-1, 1);
								MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
								return;
							} else {
								uri = Uri.parse(videoUri);
							}
						}

						ComponentName comp = new ComponentName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						Intent intentYoutube = new Intent(Intent.ACTION_SEND);
						if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
							intentYoutube.setType("audio/*");
						} else {
							intentYoutube.setType("video/*");
						}
						intentYoutube.setComponent(comp);
						intentYoutube.putExtra(Intent.EXTRA_TITLE, "Title");
						intentYoutube.putExtra(Intent.EXTRA_SUBJECT,
								"Created by VideoShow:http://videoshowapp.com/free");
						intentYoutube.putExtra(Intent.EXTRA_TEXT,
								"#videoshowapp made with @videoshowapp");
						intentYoutube.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(intentYoutube);
					} else {
						// Non-direct modes hand off with code 6 and the resolved target.
						dispatchShare(6, info);
					}
				}
			}
		});

		messengerLayout = (FrameLayout) findViewById(R.id.to_facebook_messenger);
		messengerLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "facebook_messenger");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
				// Unlike the other targets, this one does no install check here; direct mode calls
				// shareToMessenger and other modes hand off with code 14.
				if (1 == editMode || 4 == editMode) {
					hasUserChosenExport = true;
					shareToMessenger();
				} else {
					dispatchShare(14, null);
				}
			}
		});
		facebookLayout = (FrameLayout) findViewById(R.id.to_facebook);
		facebookLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "facebook");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				// The first tap while auth is pending saves the preference and shows the tip
				// without sharing; every later tap, or any tap when not pending, goes to
				// shareToFacebook.
				if (true == facebookAuthPending
						&& false == VideoEditorPrefs.isSharedToFacebook(ShareActivity.this)) {
					VideoEditorPrefs.saveSharedToFacebook(ShareActivity.this, true);
					showFacebookTip();
				} else {
					shareToFacebook();
				}
			}
		});

		moreLayout = (FrameLayout) findViewById(R.id.to_more);
		moreLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				JSONObject json = new JSONObject();

				try {
					json.put("分享平台", "更多");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				// Each queried target becomes a ShareTargetItem with type -1 plus its icon and
				// label, and the adapter receives the same list, so item and adapter positions
				// match one to one; an empty query gives an empty chooser.
				List<ResolveInfo> shareList = queryShareTargets();

				ArrayList<ShareTargetItem> targetItems = new ArrayList<>();
				for (ResolveInfo info : shareList) {
					ShareTargetItem item = new ShareTargetItem();
					item.type = -1;
					item.icon = info.loadIcon(instance.packageManager);
					item.label = info.loadLabel(instance.packageManager);
					targetItems.add(item);
				}

				ResolveListAdapter resolveAdapter = new ResolveListAdapter(instance, shareList);

				ShareChooserDialog dialog = new ShareChooserDialog(instance, targetItems, resolveAdapter);
				dialog.show();
			}
		});

		lineLayout = (FrameLayout) findViewById(R.id.to_line);
		lineLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "line");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);

				ResolveInfo info = findShareResolveInfo(context,
						"jp.naver.line.android");
				if (info == null) {
					openLinkDialog(lineUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Uri uri = Uri.parse(outputPath);

							// Uses a fixed component in the target package rather than the
							// resolved activity, which is why resolveActivity is checked below
							// before starting.
							ComponentName comp = new ComponentName(
									"jp.naver.line.android",
									"jp.naver.line.android.activity.selectchat.SelectChatActivity");

							Intent intentLine = new Intent(
									Intent.ACTION_SEND);

							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intentLine.setType("audio/*");
							} else {
								intentLine.setType("video/*");
							}

							intentLine.setComponent(comp);
							intentLine.putExtra(Intent.EXTRA_TITLE, "Title");
							intentLine
									.putExtra(Intent.EXTRA_SUBJECT, "Subject");
							intentLine
									.putExtra(Intent.EXTRA_TEXT,
											"#videoshowapp made with @videoshowapp");
							intentLine.putExtra(Intent.EXTRA_STREAM, uri);

							// If no activity matches the intent, the store link is offered; a
							// failed start is caught and printed so the tap cannot crash the
							// screen.
							if (intentLine.resolveActivity(getPackageManager()) == null) {
								openLinkDialog(lineUrl);
							} else {
								try {
									startActivity(intentLine);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// Non-direct modes hand off with code 8 and the resolved target.
						dispatchShare(8, info);
					}
				}
			}
		});
		whatsAppLayout = (FrameLayout) findViewById(R.id.to_whatApp);
		whatsAppLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "whatApp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);
				ResolveInfo info = findShareResolveInfo(context,
						"com.whatsapp");
				if (info == null) {
					openLinkDialog(whatsAppUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
					if (1 == editMode || 4 == editMode) {
						if (outputPath != null) {
							hasUserChosenExport = true;
							Uri uri = Uri.parse(outputPath);

							// Sends to a fixed picker component in the target package instead of
							// the activity that findShareResolveInfo returned.
							ComponentName comp = new ComponentName(
									"com.whatsapp", "com.whatsapp.ContactPicker");
							Intent intentWhatsapp = new Intent(
									Intent.ACTION_SEND);

							if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
								intentWhatsapp.setType("audio/*");
							} else {
								intentWhatsapp.setType("video/*");
							}

							intentWhatsapp.setComponent(comp);
							intentWhatsapp.putExtra(Intent.EXTRA_TITLE, "Title");
							intentWhatsapp.putExtra(Intent.EXTRA_SUBJECT, "Subject");
							intentWhatsapp.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
							intentWhatsapp.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intentWhatsapp);
						}
					} else {
						// Hands off with code 9 and no resolved target.
						dispatchShare(9, null);
					}
				}
			}
		});

		smsLayout = (FrameLayout) findViewById(R.id.to_SMS);
		smsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "SMS");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
				if (1 == editMode || 4 == editMode) {
					if (outputPath != null) {
						hasUserChosenExport = true;

						File f = new File(outputPath);
						Intent intentSMS = new Intent(Intent.ACTION_SEND,
								Uri.parse("smsto:"));
						// Subject and body travel as plain string extras named "subject" and
						// "body", the subject being the file name, e.g. clip.mp4.
						intentSMS.putExtra("subject", f.getName());

						if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
							intentSMS.setType("audio/*");
						} else {
							intentSMS.setType("video/*");
						}

						intentSMS.putExtra("body", context.getResources()
								.getString(R.string.send_to_friend_sms));
						intentSMS.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(f));
						startActivity(intentSMS);
					}
				} else {
					// Non-direct modes hand off with code 10 and no target.
					dispatchShare(10, null);
				}
			}
		});

		emailLayout = (FrameLayout)findViewById(R.id.to_email);
		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("分享平台", "email");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEvent("点击分享", json);
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");

				if (1 == editMode || 4 == editMode) {
					if (outputPath != null) {
						hasUserChosenExport = true;

						File f = new File(outputPath);
						// No component is set, so any activity that handles ACTION_SEND for the
						// chosen MIME type may receive it.
						Intent intentEmail = new Intent(Intent.ACTION_SEND);
						intentEmail.putExtra("subject", f.getName());

						if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
							intentEmail.setType("audio/*");
						} else {
							intentEmail.setType("video/*");
						}

						// The body reuses the SMS invitation string resource.
						intentEmail.putExtra("body", context.getResources()
								.getString(R.string.send_to_friend_sms));
						intentEmail.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(f));
						startActivity(intentEmail);
					}
				} else {
					// Non-direct modes hand off with code 13 and no target.
					dispatchShare(13, null);
				}
			}
		});

		// Bound last and given no listener or image here.
		thumbnailView = (ImageView) findViewById(R.id.share_video_frame);
	}

	/**
	 * The two share grid columns, found in initViews.
	 */
	private LinearLayout linearLayoutLeft;
	private LinearLayout linearLayoutRight;

	/**
	 * Share button containers, each bound in initViews and given its click handler there.
	 */
	private FrameLayout youtubeLayout;
	private FrameLayout weiboLayout;
	private FrameLayout whatsAppLayout;
	private FrameLayout smsLayout;

	private FrameLayout emailLayout;

	private FrameLayout moreLayout;
	private FrameLayout instagramLayout;
	private FrameLayout facebookLayout;
	private FrameLayout messengerLayout;
	private FrameLayout lineLayout;

	/**
	 * Tapping this layout opens outputPath in a viewer app chosen by its media type.
	 */
	private RelativeLayout videoPlayLayout;
	private ImageView musicPlayButton;

}
