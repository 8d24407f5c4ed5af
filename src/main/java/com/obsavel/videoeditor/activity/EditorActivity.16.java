package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AvazuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BatMobiAdMaterialPro;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialPro;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import hl.productor.player.PreviewPlayer;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {
    /**
     * Index of the clip being edited; it is never read or written in the code here.
     */
    private int editorClipIndex;
    /**
     * Static so other classes can read the screen size without a reference to this activity;
     * nothing here assigns it.
     */
    public static int screenWidth;
    public static int screenHeight;
    private int flagAa;
    /**
     * Holds the pending music-fade choice while the settings dialog is open. It is written back to
     * stored settings only when OK is pressed.
     */
    private boolean flagDn = false;
    private TextView durationText;

    private final int STATE_IDLE;
    private final int STATE_READY;


    private LinearLayout bottomBarLayout;
    private LinearLayout topBar;
    private LinearLayout extraLayout;


    /**
     * Static context shared by the analytics calls and by the dialogs built in this class. It must
     * be set before any of these handlers run.
     */
    public static Context appContext = null;

    public static Intent launchIntent = null;

    // 主题声音
    private RelativeLayout infoPanel;
    private TextView mThemeSoundName;
    // 主题声音end

    // 设置相关
    private LinearLayout soundBar;


    /**
     * Receives the edited project after a sound is removed, so the timeline stays in step with
     * mediaDatabase.
     */
    private ClipManager timelineManager;
    private MediaDatabase mediaDatabase; // 工程数据
    private PreviewPlayer mPlayer;

    private int curPlayTimeMs;
    private LinearLayout mThemeSoundRow;
    private FrameLayout previewFrame;
    private MaterialAdDialog adDialog;

    private ImageView mTabSlider;
    private RadioGroup mTabGroupSecond;

    int glHeight;



    /**
     * 云眼工具栏，进入配乐页面
     */
    private LinearLayout bottomToolbar;

    /**
     * 云眼版工具栏初始化
     * */
    private void bindCloudEyeMusicViews() {//创建配乐布局
        // Binds the music row views by id. The listeners set below dereference these fields, so
        // this must run after the content view holds these ids.
        previewFrame = (FrameLayout) findViewById(R.id.editor_dynamic_toolbox_cloud_eye);
        bottomToolbar = (LinearLayout) findViewById(R.id.ln_click_add_music_cloud_eye);
        mThemeSoundRow = (LinearLayout) findViewById(R.id.ln_click_replace_music_cloud_eye);
        infoPanel = (RelativeLayout) findViewById(R.id.rl_delete_music_cloud_eye);
        mThemeSoundName = (TextView) findViewById(R.id.tv_music_name_cloud_eye);
        durationText = (TextView) findViewById(R.id.tv_music_duration_cloud_eye);

        // One listener serves all three music views and dispatches on the clicked view's id. Add
        // and replace do the same thing: log the same analytics event and open the music picker.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music_cloud_eye:
                        MobclickAgent.onEvent(appContext, "DUMMY_MUSIC_CLICK");
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music_cloud_eye:
                        MobclickAgent.onEvent(appContext, "DUMMY_MUSIC_CLICK");
                        openMusicPicker();
                        break;
                    case R.id.rl_delete_music_cloud_eye:
                        StatisticsUtil.recordEvent("点击删除已添加配乐", new JSONObject());
                        // Removal only happens when both the timeline manager and the player
                        // exist. Without them the click is ignored and the views keep their
                        // current visibility.
                        if (timelineManager != null && mPlayer != null) {
                            if (mPlayer.isPlaying())
                                setPlayState(mPlayer.isPlaying(), true);
                            if (mediaDatabase.getSoundList() != null) {
                                // Only the first entry of the sound list is dropped.
                                // upCameraClipAudio then runs on the edited project, and the
                                // project is handed to timelineManager so playback uses the
                                // shortened list.
                                mediaDatabase.getSoundList().remove(0);
                                mediaDatabase.upCameraClipAudio();
                                timelineManager.updateMediaDatabase(mediaDatabase);
                            }
                            // Puts the panel back into its no-music state: the add entry shows,
                            // and the replace row, duration and info panel hide.
                            bottomToolbar.setVisibility(View.VISIBLE);
                            mThemeSoundRow.setVisibility(View.GONE);
                            durationText.setVisibility(View.GONE);
                            infoPanel.setVisibility(View.GONE);
                            if(topBar.getVisibility() == View.VISIBLE){
                                topBar.setVisibility(View.GONE);
                            }
                            // Saves the project after the UI is reset, so the removal survives
                            // leaving the editor.
                            saveProject();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        bottomToolbar.setOnClickListener(listener);
        mThemeSoundRow.setOnClickListener(listener);
        infoPanel.setOnClickListener(listener);

    }

    /**
     * Binds the settings rows and gives each one a listener that opens its own dialog. soundBar is
     * assigned before refreshSoundBarVisibility runs, because that method dereferences it.
     */
    private void bindSettingsViews() {
        extraLayout = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);
        soundBar = (LinearLayout) findViewById(R.id.ll_settings_duration_cloud_eye);

        // If mediaDatabase is still null here, the duration row keeps the visibility set in the
        // layout.
        refreshSoundBarVisibility();

        LinearLayout resolutionLayout = (LinearLayout) findViewById(R.id.ll_settings_resolution_cloud_eye);
        LinearLayout backgroundLayout =  (LinearLayout) findViewById(R.id.ll_settings_background_cloud_eye);
        LinearLayout musicFadeLayout = (LinearLayout) findViewById(R.id.ll_settings_music_cloud_eye);



        soundBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchDurationDialog();
            }
        });

        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoModeDialog();
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(appContext,"CLICK_VIDEO_SETTING_BACKGROUND");
                showBackgroundDialog();
            }
        });



        musicFadeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicFadeDialog();
            }
        });
    }



    /**
     * The switch starts from the stored music-fade setting. Toggling it only updates flagDn and
     * logs an on or off event. Leaving without OK drops the change, but flagDn keeps the last
     * toggled value until the dialog is opened again.
     */
    private void showMusicFadeDialog(){
        final Dialog dialog = DialogUtil.createSettingsDialog(appContext);
        SwitchButton sb = (SwitchButton)dialog.findViewById(R.id.sb_setting_music_fade);
        flagDn = com.obsavel.videoeditor.AppSettings.isMusicFadeEnabled(appContext);
        sb.setChecked(flagDn);
        sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flagDn = isChecked;
                if(isChecked){
                    MobclickAgent.onEvent(appContext, "MUSIC_FADE_ON", "音乐淡入淡出开启");
                }else {
                    MobclickAgent.onEvent(appContext, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
                }

            }
        });
        Button ok=(Button)dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the setting only on confirm. For example, toggling on and then off before
                // OK stores false.
                com.obsavel.videoeditor.AppSettings.setMusicFadeEnabled(appContext, flagDn);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the duration row only when the project has no video; a project with any video hides
     * it. Calling this before bindSettingsViews with a non-null project fails, because soundBar is
     * still null.
     */
    public void refreshSoundBarVisibility(){
        if (mediaDatabase != null){
            if(mediaDatabase.hasVideo()){
                soundBar.setVisibility(View.GONE);
            }else {
                soundBar.setVisibility(View.VISIBLE);
            }
        }
    }



    private void showAdDialog() {
        // The ad dialog opens when at least one of the four ad providers has loaded material.
        // Otherwise a network error toast appears and no dialog is created.
        if (BaiDuAdMaterialPro.getInstance().isLoaded()
                    || FaceBookAdMaterialPro.getInstace().isLoaded()
                    || BatMobiAdMaterialPro.getInstance().isLoaded()
                    || AvazuAdMaterialPro.getInstance().isLoaded()) {
                // The shared static is set before the dialog is built and shown.
                AdConfig.AD_DIALOG_SHOW_ID = 4;
                // The dialog is kept in a field, so a later call replaces the reference to the
                // earlier dialog.
                adDialog = new MaterialAdDialog(appContext,
                        R.style.fade_dialog_style);
                adDialog.show();

        } else {
            ToastUtil.showToast(R.string.network_connect_error, -1, 0);
        }

    }

    /**
     * Handles editor bus events. Event types 6, 7, 8 and 9 share a single path that refreshes the
     * theme adapters; every other type is ignored.
     */
    private class EditorEventListener implements BusEventHandler {
        @Override
        public void onEditorEvent(EditorEvent event) {


            switch (event.getEventType()) {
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
}
