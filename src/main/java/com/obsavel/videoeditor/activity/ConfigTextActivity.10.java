/*
 * Lets the user place and style text overlays on a video preview. computeVideoSize works out the
 * preview width and height from the clip list, the video mode and any theme. Along the way it
 * writes the static FxConfig flags and can store a derived mode back into mediaDatabase.
 * StyleButtonListener edits the selected currentText entity and then posts a message with what 13
 * to the shared handler so the preview redraws. ButtonClickListener switches between playback and
 * editing, and it gates adding a text on free timeline space and a limit of five texts at the
 * current moment.
 */
package com.obsavel.videoeditor.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.AdPopupWindow;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import hl.productor.playback.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxEngineState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
        MaterialDownloadListener,TextTimelineView.TextTimelineListener {

    private PreviewPlayer player;

    /**
     * Screen dimensions shared by all instances; computeVideoSize clamps both preview dimensions
     * to them and derives its fixed-ratio heights from screenWidth.
     */
    private static int screenWidth;
    private static int screenHeight;

    private ConfigTextActivity activityContext;

    /** 预览播放控件按钮 */
    private Button previewButton;
    private ImageButton addTextButton;
    private TextTimelineView timelineView;

    private ImageView boldButton;
    private ImageView shadowButton;
    private ImageView italicButton;

    /**
     * Static GL view size; it is the fallback preview size when no clip data exists, and the width
     * passed to SubtitleFileWriter when alignment changes.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;

    private Handler handler;

    public static boolean isEditing = false;

    /**
     * Set to true when the preview container is tapped and to false when the preview button is
     * tapped.
     */
    public static boolean isDrawShowing = false;

    private ClipManager clipManager;

    private MediaDatabase mediaDatabase;
    private ArrayList<TextEntity> originalTextList;
    /**
     * Text entity being edited; every style handler returns immediately when it is null.
     */
    private TextEntity currentText;

    List<String> stringList;
    List<View> viewList;
    /**
     * Gets a subtitle file path appended on each alignment change of an effectMode 1 text, so the
     * same path can appear several times.
     */
    List<String> subtitlePaths;
    int currentIndex;
    boolean isChanged;
    /**
     * Base sizes for computeVideoSize: mode 0 keeps previewWidth and derives the height, mode 2
     * keeps previewHeight and derives the width.
     */
    int previewHeight;
    int previewWidth;
    float scale;
    /**
     * computeVideoSize resets this to -1 whenever a clip is chosen in mode 0 or 2.
     */
    int fixedIndex;

    private String fontPath;
    private boolean previewStatus;
    private AudioClipService audioClipService;

    /**
     * unbindAudioService unbinds only if this connection is non-null.
     */
    private ServiceConnection exportServiceConnection;

    /** Returns {clip type, width, height} of the preview for the current clips and theme. */
    private int[] computeVideoSize() {
        int videoWidth = 0;
        int videoHeight = 0;
        // With no database or no clip array, the GL view size is returned unchanged with a count
        // of 0, and no FxConfig flag or videoMode is touched.
        if (mediaDatabase == null) {
            videoWidth = glViewWidth;
            videoHeight = glViewHeight;
            
            return new int[] { 0, videoWidth, videoHeight };
        }
        ArrayList<MediaClip> videoClipList = mediaDatabase.getClipArray();
        if (videoClipList == null) {
            videoWidth = glViewWidth;
            videoHeight = glViewHeight;

            return new int[] { 0, videoWidth, videoHeight };
        }

        videoWidth = glViewWidth;
        videoHeight = glViewHeight;

        // getClipType is read as an array holding an Integer at index 0 and a list of
        // MediaClipBean at index 1; any other element types make these casts throw
        // ClassCastException.
        Object[] x = mediaDatabase.getClipType();
        int clipCount = (Integer) x[0];
        int iFixedIndex = 0;
        float tempMaxRatio = 0;
        float tempRatio = 0;
        // tempminHeight is never reassigned below, so the first branch of each tempminHeight test
        // is always the one taken.
        float tempminHeight = 0.0f;
        MediaClipBean clipSpec = null;
        @SuppressWarnings("unchecked")
        ArrayList<MediaClipBean> iClipSpec = (ArrayList<MediaClipBean>) x[1];

        int videoMode = mediaDatabase.videoMode;
        // An unset mode (-1) is derived from clipCount: 0 or 1 gives mode 0, 2 gives mode 2, 3
        // gives mode 1; any other value keeps -1, which matches no case of the size switch, so the
        // GL view size passes on to the clamps and theme rules.
        if (videoMode == -1) {
            switch (clipCount) {
            case 0:
                videoMode = 0;
                break;
            case 1:
                videoMode = 0;
                break;
            case 2:
                videoMode = 2;
                break;
            case 3:
                videoMode = 1;
                break;
            }
        } else if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3)) {
            // The same mapping replaces a stored mode when a theme with id above 1 is active that
            // does not support size 3.
            switch (clipCount) {
            case 0:
                videoMode = 0;
                break;
            case 1:
                videoMode = 0;
                break;
            case 2:
                videoMode = 2;
                break;
            case 3:
                videoMode = 1;
                break;
            }
        }
        // The derived mode is saved only when there is no theme entity or its id is 0 or less;
        // with a theme the database keeps its stored mode while the local value still drives
        // sizing.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        videoClipList.size();
        switch (videoMode) {
        case 0:
            // A clipCount of 2 in mode 0 gives a fixed 16:9 frame at screen width, e.g. 1080 wide
            // gives 1080*9/16 = 607 (integer division).
            if (clipCount == 2) {
                videoWidth = screenWidth;
                videoHeight = screenWidth * 9 / 16;
                break;
            }
            FxConfig.nonSquareMode = true;
            videoWidth = previewWidth;

            if (iClipSpec.size() == 0) {
                break;
            }
            // pick the landscape clip with the widest aspect ratio
            for (int i = 0; i < iClipSpec.size(); i++) {
                clipSpec = iClipSpec.get(i);
                // Only clips with a nonzero width and orientationType 0 are compared; if none
                // qualify, iFixedIndex stays 0 and the first entry is used.
                if (clipSpec.width != 0 && clipSpec.orientationType == 0) {
                    tempRatio = clipSpec.width * 1.0F / clipSpec.height;
                    if (tempRatio > tempMaxRatio) {
                        tempMaxRatio = tempRatio;
                        iFixedIndex = i;
                    }
                }
            }
            clipSpec = iClipSpec.get(iFixedIndex);
            if (tempminHeight == 0.0f) {
                tempRatio = clipSpec.width * 1.0f / clipSpec.height;
                fixedIndex = -1;
            } else if (tempminHeight != tempMaxRatio) {
                tempRatio = clipSpec.width * 1.0f / clipSpec.height;
                fixedIndex = -1;
            }
            // The height follows the chosen clip's aspect at preview width, e.g. a 1920x1080 clip
            // with previewWidth 1000 gives 1080*1000/1920 = 562.
            if (clipSpec.width != 0) {
                videoHeight = clipSpec.height * videoWidth / clipSpec.width;
            }
            // Frames wider than 16:9 are clamped: 562/1000 = 0.562 is below 0.5625, so the height
            // becomes screenWidth*9/16, based on screen width rather than preview width.
            if ((float) videoHeight / videoWidth < 0.5625) {
                videoHeight = screenWidth * 9 / 16;
            }
            break;
        // Square mode ignores clip sizes and always uses screenWidth for both sides.
        case 1: // 1:1
            videoWidth = screenWidth;
            videoHeight = screenWidth;
            FxConfig.nonSquareMode = false;
            FxConfig.fixedRatio = true;
            break;
        case 2:
            FxConfig.nonSquareMode = true;
            videoHeight = previewHeight;
            if (iClipSpec.size() == 0) {
                break;
            }

            // Unlike mode 0, clips of any orientation are compared here, and only a zero height
            // excludes a clip.
            for (int i = 0; i < iClipSpec.size(); i++) {
                clipSpec = iClipSpec.get(i);
                if (clipSpec.height != 0) {
                    tempRatio = clipSpec.width * 1.0f / clipSpec.height;
                    if (tempRatio > tempMaxRatio) {
                        tempMaxRatio = tempRatio;
                        iFixedIndex = i;
                    }
                }
            }

            clipSpec = iClipSpec.get(iFixedIndex);
            if (tempminHeight == 0) {
                tempRatio = clipSpec.width * 1f / clipSpec.height;
                fixedIndex = -1;
            } else if (tempminHeight != tempMaxRatio) {
                tempRatio = clipSpec.width * 1f / clipSpec.height;
                fixedIndex = -1;
            }

            if (clipSpec.width != 0) {
                videoWidth = clipSpec.width * videoHeight / clipSpec.height;
            }
            break;
        }
        // Both sides are clamped to the screen before the theme rules below, which measure the
        // aspect of these clamped values.
        if (videoWidth > screenWidth) {
            videoWidth = screenWidth;
        }
        if (videoHeight > screenHeight) {
            videoHeight = screenHeight;
        }
        // With a theme id above 1, the width becomes screenWidth and the height snaps by the
        // aspect: 10:9 or less becomes square if the theme supports size 3 and 4:3 otherwise, 14:9
        // or less becomes 4:3, and wider becomes 16:9; e.g. 1080x607 has aspect 1.78, giving
        // 1080x607.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float screenSize = videoWidth * 1f / videoHeight;
            videoWidth = screenWidth;
            // 宽高比 <=10:9
            if (screenSize <= 1.1111111111111112) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.fixedRatio = true;
                    videoHeight = screenWidth;
                } else {
                    videoHeight = (int) (screenWidth * 3.0 / 4.0);
                    FxConfig.fixedRatio = true;
                }
            } else if (screenSize <= 1.5555555555555556) {// 宽高比 <=14:9
                videoHeight = (int) (screenWidth * 3.0 / 4.0);
                FxConfig.fixedRatio = true;
            } else {// 宽高比 >14:9
                videoHeight = (int) (screenWidth * 9.0 / 16.0);
                FxConfig.fixedRatio = true;
            }
        } else {
            // A title entity with foldSize above 0 applies only outside square mode and when the
            // stored mode is not 1; foldSize 1 forces a square frame unless the height already
            // equals screenWidth, in which case the aspect rules run instead.
            if (mediaDatabase.squareModeEnabled == false
                    && mediaDatabase.videoMode != 1
                    && mediaDatabase.titleEntity != null
                    && mediaDatabase.titleEntity.foldSize > 0) {
                float screenSize = videoWidth * 1f / videoHeight;
                videoWidth = screenWidth;
                if (mediaDatabase.titleEntity.foldSize == 1
                        && screenWidth != videoHeight) {
                    FxConfig.fixedRatio = true;
                    videoHeight = screenWidth;
                } else {
                    // 宽高比 <=10:9
                    if (screenSize <= 1.1111111111111112) {
                        FxConfig.fixedRatio = true;
                        videoHeight = screenWidth;
                    } else if (screenSize <= 1.5555555555555556) {// 宽高比 <=14:9
                        videoHeight = (int) (screenWidth * 3.0 / 4.0);
                        FxConfig.fixedRatio = true;
                        // 判断是否截屏需要应用4:3的主题特效
                        if (!new File(mediaDatabase.titleEntity.themeFilePath
                                + "4").isDirectory()) {
                            videoHeight = screenWidth;
                        }
                    } else {
                        videoHeight = (int) (screenWidth * 9.0 / 16.0);
                        FxConfig.fixedRatio = true;
                        // 判断是否截屏需要应用16:9的主题特效
                        if (!new File(mediaDatabase.titleEntity.themeFilePath
                                + "16").isDirectory()) {
                            videoHeight = screenWidth;
                        }
                    }
                }
            } else if(mediaDatabase.getFxU3DEntityList().size()>0){
                float screenSize = videoWidth * 1f / videoHeight;
                videoWidth = screenWidth;
                // 宽高比 <=10:9
                if (screenSize <= 1.1111111111111112) {
                    FxConfig.fixedRatio = true;
                    videoHeight = screenWidth;
                  } else if (screenSize <= 1.5555555555555556) {// 宽高比 <=14:9
                    videoHeight = (int) (screenWidth * 3.0 / 4.0);
                    FxConfig.fixedRatio = true;
                  } else {
                    videoHeight = (int) (screenWidth * 9.0 / 16.0);
                    FxConfig.fixedRatio = true;
                }
            }
        }
        // fixedRatio is only ever set to true in this method, so a value set on an earlier call
        // stays true on later calls unless something else clears it.
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        // Index 0 passes the count from getClipType through unchanged; indices 1 and 2 are the
        // final width and height.
        return new int[] { clipCount, videoWidth, videoHeight };
    }

    /**
     * Clears FxEngineState.serviceBound even when there was no connection to unbind.
     */
    public void unbindAudioService() {
        if (this.exportServiceConnection != null) {
            unbindService(exportServiceConnection);
        }
        FxEngineState.serviceBound = false;
    }

    /**
     * Shows the popup at the bottom of the window's decor view, only when the
     * shouldShowGifStrDrawTextTip preference check passes.
     */
    public void showPopupAd() {
        if (VideoEditorPrefs.shouldShowGifStrDrawTextTip(this.activityContext)) {
            AdPopupWindow popupAd = new AdPopupWindow(this.activityContext);
            View rootView = getWindow().getDecorView();
            popupAd.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    private ExcitationAdDialog adDialog;
    private BroadcastReceiver adInstallReceiver;

    /**
     * Registers adInstallReceiver for the two custom ad broadcast actions each time the activity
     * starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter=new IntentFilter();
        filter.addAction("ad_install_material");
        filter.addAction("ad_download_to_gp");
        registerReceiver(adInstallReceiver, filter);
    }

    /**
     * The dialog opens only if at least one of the four ad sources reports loaded; otherwise a
     * network error toast is shown and nothing else changes.
     */
    private void showAdDialog(){
        if(!BaiDuAdMaterialPro.getInstance().isLoaded()&&
                !FaceBookAdMaterialPro.getInstace().isLoaded()&&
                !BatMobiAdMaterialPro.getInstance().isLoaded()&&
                !AvazuAdMaterialPro.getInstance().isLoaded()){
            ToastUtil.showToast(R.string.network_connect_error, -1, 0);
            return;
        }
        // The static show id is set before the dialog is constructed.
        AdConfig.AD_DIALOG_SHOW_ID=3;
        adDialog=new ExcitationAdDialog(activityContext,R.style.fade_dialog_style);
        adDialog.show();
    }

    /**
     * Handles alignment (1 left, 2 center, 3 right) and the bold, shadow and skew toggles; rapid
     * clicks are dropped via shouldIgnoreClick.
     */
    private class StyleButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (VideoEditorApplication.getInstance().shouldIgnoreClick()) {
                return;
            }
            switch (v.getId()) {
            case R.id.iv_text_align_left:
                if (currentText == null) {
                    return;
                }
                // Tapping the alignment already in effect returns early, with no analytics event,
                // file rewrite or redraw.
                if (currentText.subtitleTextAlign == 1)
                    return;

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                currentText.subtitleTextAlign = 1;
                // Subtitle-style texts (effectMode 1) have their subtitle file rewritten at
                // glViewWidth before the redraw message is posted.
                if (currentText.effectMode == 1) {
                    SubtitleFileWriter.writeSubtitle(
                            currentText, glViewWidth);

                    subtitlePaths.add(currentText.subtitleTextPath);
                }

                // The message carries effectMode as obj with what 13; all three alignment cases
                // send the same message.
                Message msg1 = new Message();
                msg1.obj = currentText.effectMode;
                msg1.what = 13;
                handler.sendMessage(msg1);

                boolean isSubtitleStyle = (currentText.effectMode == 1);
                setAlignButtonImg(isSubtitleStyle, currentText.subtitleTextAlign);
                // The button images are refreshed for the new alignment first, then copyTextValue
                // is called on the edited entity.
                copyTextValue(currentText);
                break;
            case R.id.iv_text_align_center:
                if (currentText == null) {
                    return;
                }
                if (currentText != null && currentText.subtitleTextAlign == 2)
                    return;

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                currentText.subtitleTextAlign = 2;
                if (currentText.effectMode == 1) {
                    SubtitleFileWriter.writeSubtitle(
                            currentText, glViewWidth);

                    subtitlePaths.add(currentText.subtitleTextPath);
                }

                Message msg2 = new Message();
                msg2.obj = currentText.effectMode;
                msg2.what = 13;
                handler.sendMessage(msg2);

                boolean isSubtitleCenterStyle = (currentText.effectMode == 1);
                setAlignButtonImg(isSubtitleCenterStyle, currentText.subtitleTextAlign);
                copyTextValue(currentText);
                break;
            case R.id.iv_text_align_right:
                if (currentText == null) {
                    return;
                }
                if (currentText != null && currentText.subtitleTextAlign == 3)
                    return;

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                currentText.subtitleTextAlign = 3;
                if (currentText.effectMode == 1) {
                    SubtitleFileWriter.writeSubtitle(
                            currentText, glViewWidth);

                    subtitlePaths.add(currentText.subtitleTextPath);
                }

                Message msg3 = new Message();
                msg3.obj = currentText.effectMode;
                msg3.what = 13;
                handler.sendMessage(msg3);

                boolean isSubtitleRightStyle = (currentText.effectMode == 1);
                setAlignButtonImg(isSubtitleRightStyle, currentText.subtitleTextAlign);
                copyTextValue(currentText);
                break;
            case R.id.iv_text_bold:
                if (currentText == null) {
                    return;
                }

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                // Each toggle flips the flag, re-renders through updateText with the unchanged
                // title, then swaps the icon to the pressed or normal drawable to match the new
                // value.
                currentText.isBold = !currentText.isBold;
                updateText(currentText.title);
                if (currentText.isBold == true) {
                    boldButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_bold_press));
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_bold));
                }
                break;
            case R.id.iv_text_shadow:
                if (currentText == null) {
                    return;
                }

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                currentText.isShadow = !currentText.isShadow;
                updateText(currentText.title);
                if (currentText.isShadow == true) {
                    shadowButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_shadow_press));
                } else {
                    shadowButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_shadow));
                }
                break;
            case R.id.iv_text_skew:
                if (currentText == null) {
                    return;
                }

                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                currentText.isSkew = !currentText.isSkew;
                updateText(currentText.title);
                if (currentText.isSkew == true) {
                    italicButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_italic_press));
                } else {
                    italicButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.subtitle_btn_italic));
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Unlike StyleButtonListener, these clicks are not throttled by shouldIgnoreClick.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.btn_preview_conf_text:
                if (player != null) {
                    isDrawShowing = false;
                    previewStatus = false;
                    // Preview starts only while the player is paused; if the timeline is still
                    // fast-scrolling, scrolling is stopped first and setTextEditVisible(false)
                    // runs 500 ms later.
                    if (!player.isPlaying()){
                        // stop fast scrolling first, then start the preview after a short delay
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setTextEditVisible(false);
                                }
                            }, 500);
                        }else{
                            setTextEditVisible(false);
                        }
                    }
                }
                break;
            // Tapping the preview area sets isDrawShowing even when paused, but switches to edit
            // mode only while playing.
            case R.id.fl_preview_container_conf_text:
                if (player != null) {
                    isDrawShowing = true;
                    if (player.isPlaying()) {
                        setTextEditVisible(true);
                    }
                }
                break;
            case R.id.ib_add_text_conf_text:
                if (player != null) {
                    // The add button is disabled during the checks and re-enabled on every exit
                    // path; while playing it is re-enabled immediately.
                    addTextButton.setEnabled(false);
                    if (player.isPlaying()) {
                        addTextButton.setEnabled(true);
                    }
                    // Adding fails with a toast when the database cannot reserve space at the
                    // timeline's current millisecond within the total duration.
                    if (!mediaDatabase
                            .requestMultipleSpace(
                                    timelineView.getMsecForTimeline(),
                                    timelineView.getDurationMsec())) {
                        ToastUtil
                                .showToast(R.string.timeline_not_space);
                        addTextButton.setEnabled(true);
                        return;
                    }
                    // Render time in seconds is turned into truncated milliseconds, e.g. 2.3456 s
                    // gives 2345; five texts already at that moment blocks the add.
                    int textCount = timelineView
                            .getTextCountAtTime(((int) (player.getRenderTime() * 1000)));
                    if (textCount >= 5) {
                        ToastUtil.showToast(R.string.text_count_limit_info);
                        addTextButton.setEnabled(true);
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SHOW_TOAST");
                        return;
                    }
                    // 统计某时间段的字幕 数量
                    if (textCount + 1 == 2) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_2");
                    } else if (textCount + 1 == 3) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_3");
                    } else if (textCount + 1 == 4) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_4");
                    } else if (textCount + 1 == 5) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_5");
                    }

                    // Playback is paused before the dialog opens, so the new text goes in at the
                    // current render position.
                    player.pause();

                    showAddTextDialog();
                    addTextButton.setEnabled(true);
                    previewButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }
    }

}
