/*
 * Runs the screen for editing text overlays. It builds the style, font, color and setting panels
 * of a configuration popup and writes each change into the selected TextEntity. The change also
 * reaches the matching token in the puzzle view and, for effect mode 1, a rewritten subtitle file.
 * Picker results come back through onActivityResult, which rebuilds the style list or reloads
 * fonts and reapplies them to the current text. Work done off the UI thread reports back through
 * the shared handler as message 13, carrying the text's effect mode. The panel initializers use
 * activityContext, handler, styleClickListener and subtitlePaths without null checks, so those
 * must be assigned before the panels are built.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectAdapter;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.config.ResourceCatalog;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.util.FileUtil;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
        MaterialDownloadListener, TextTimelineView.TextTimelineListener {

    public static boolean isEditing = false;
    /**
     * Width passed to SubtitleFileWriter.writeSubtitleFile whenever a color or alpha change
     * rewrites the subtitle file of an effect-mode-1 text.
     */
    public static int glViewWidth = 0;

    private Handler handler;
    /**
     * Holds the worker most recently started by the color seekbar; every color change replaces
     * this reference with a freshly started thread.
     */
    private Thread colorThread;
    private FreePuzzleView puzzleView;
    private ClipManager clipManager;
    private TextTimelineView timelineView;
    private PreviewPlayer player;
    private ImageButton addTextButton;
    /**
     * The text entity the panels edit; null means nothing is selected, and every listener checks
     * for null before changing anything.
     */
    private TextEntity currentText;
    private ConfigTextActivity activityContext;

    /**
     * Color changes are applied only while this popup is showing; the same window is also handed
     * to the font adapter.
     */
    private PopupWindow configPopupWindow = null;
    private LinearLayout effectLayout;
    private RecyclerView effectRecyclerView;
    private EffectAdapter effectAdapter;
    private LinearLayout fontLayout;
    private RecyclerView fontRecyclerView;
    private FontListAdapter fontAdapter;
    private LinearLayout colorLayout;
    private ColorPickerOvalView colorPanel;
    private ColorPickerSeekBar colorSeekBar;
    private RelativeLayout settingLayout;

    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView shadowButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;

    private DisplayMetrics dm;
    /**
     * Working copies of the current text's position, timing, style flags, alpha and alignment,
     * filled by applyNewMaterial just before the text is deleted and re-added.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Last color reported by the seekbar; the color worker thread reads it to decide whether the
     * text actually changed.
     */
    private int selectedColor;
    private float defaultTextSize;
    private float startTime, endTime;
    private boolean isBold;
    private boolean isItalicText;
    private boolean isShadowText;
    /**
     * Alpha from 0 to 255, tracked live by the alpha seekbar and committed to the text only when
     * the drag ends.
     */
    private int textAlpha;
    private int textAlign;
    List<String> fontList;

    RadioGroup tabGroup;
    /**
     * Receives the subtitle path each time a file is rewritten, so the same path can appear many
     * times.
     */
    List<String> subtitlePaths;
    boolean flag;
    /**
     * Kept parallel to the style item list, with entry i being the path of item i, so indexOf on a
     * path gives the adapter position to select.
     */
    ArrayList<String> effectNames;

    float curTime;
    boolean isDirty;

    private int effectIndex;
    /**
     * X position where the tab indicator currently rests; it is the start point of the next slide
     * animation.
     */
    private int indicatorX;

    private Boolean isTextChanged;
    private boolean hasInitialized;
    private boolean isFloatPermissionChecked;

    private SeekBar alphaSeekBar;
    private TextView alphaValueText;
    private ImageView indicatorImage;

    private View.OnClickListener styleClickListener;

    /**
     * Slides the indicator from indicatorX to the left edge of tab i and keeps it there with
     * fillAfter, then stores that edge as the new start. Example: from 0 to a tab whose left is
     * 240, it animates 0 to 240 and indicatorX becomes 240.
     */
    private void animateIndicator(int i) {
        TranslateAnimation anim = new TranslateAnimation(indicatorX, tabGroup.getChildAt(i).getLeft(), 0, 0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        anim.setFillAfter(true);
        indicatorImage.startAnimation(anim);
        indicatorX = tabGroup.getChildAt(i).getLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("ConfigTextActivity", "dev onActivityResult>> resultCode:" + resultCode);
        // 11: a text style material was chosen, 12: a font was chosen
        switch (resultCode) {
            case 11:
                if (player != null && data != null) {
                    isFloatPermissionChecked = true;
                    // Missing extras default to id 0.
                    int select_index = data.getIntExtra("apply_new_material_id", 0);
                    applyNewMaterial(select_index);
                }
                break;
            case 12:
                if (player != null && data != null) {
                    isFloatPermissionChecked = true;
                    // The same extra key carries a font type string for this result.
                    final String fontType = data.getStringExtra("apply_new_material_id");
                    applyFontFromResult(fontType);
                }
                break;
        }
    }

    /**
     * The background thread only checks hasInitialized and then posts everything to the handler,
     * so the list rebuild and text replacement run on the handler's thread; before initialization
     * the result is dropped.
     */
    private void applyNewMaterial(final int select_index) {
        new Thread() {
            public void run() {
                if (hasInitialized) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (effectAdapter != null && effectRecyclerView != null) {
                                // Rebuilding also refills effectNames, so the newly applied
                                // material's path can be found below.
                                List<EffectItem> tmpList = buildTextStyleItems();
                                effectAdapter.setItems(tmpList);
                                int static_style_index = 0;
                                // The style directory is sFilePath, a separator, materialID,
                                // "material" and a trailing separator; for example "/a" and id 5
                                // give "/a/5material/", which matches the trailing-separator form
                                // used for downloaded items.
                                SiteInfoBean tSiteInfoBean = VideoEditorApplication.getInstance().getDownloader()
                                        .database.getSiteInfo(select_index);
                                String mXmlPath = tSiteInfoBean.sFilePath
                                        + File.separator + tSiteInfoBean.materialID
                                        + "material" + File.separator;
                                isTextChanged = true;

                                if (mXmlPath != null) {
                                    // indexOf returns -1 when the path is not in effectNames, and
                                    // that -1 is passed straight to the adapter.
                                    static_style_index = effectNames
                                            .indexOf(mXmlPath);
                                    effectAdapter.setSelectedIndex(static_style_index);
                                } else {
                                    static_style_index = 1;
                                    effectAdapter.setSelectedIndex(static_style_index);
                                }
                                // The current text's properties are copied into the working
                                // fields, the text is deleted, and a new one is added with the
                                // chosen style and the old title, so position, timing and style
                                // carry over through those fields.
                                if (currentText != null) {
                                    isTextChanged = true;
                                    String resultToken;
                                    resultToken = currentText.title;
                                    offsetX = currentText.offset_x;
                                    offsetY = currentText.offset_y;
                                    startTime = currentText.startTime;
                                    endTime = currentText.endTime;
                                    isBold = currentText.isBold;
                                    isItalicText = currentText.isShadow;
                                    isShadowText = currentText.isSkew;
                                    // A custom alignment is kept only when it differs from the
                                    // text's initial alignment; otherwise 0 is used.
                                    if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit)
                                        textAlign = currentText.subtitleTextAlign;
                                    else
                                        textAlign = 0;
                                    LogUtil.debug("dev", " loadTextStyleEffectOnActivityResult textAlign: " + textAlign);
                                    textAlpha = currentText.textAlpha;
                                    deleteCurrentText(false,true);
                                    addTextEntity(false, select_index, mXmlPath, resultToken);
                                }
                            }
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Works only when fontList exists and has fewer than 100 entries. It reloads local fonts, then
     * applies the returned font to the current text after a fixed 500 ms delay on the handler.
     */
    private void applyFontFromResult(final String fontType) {
        if (fontList != null && fontList.size() < 100) {
            loadLocalFonts();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter != null && fontRecyclerView != null) {
                        isTextChanged = true;
                        // When a text is selected and the font differs, re-applying the title
                        // renders it with the new font, and the adapter highlights that font's
                        // position.
                        if (currentText != null && fontType != currentText.font_type) {
                            currentText.font_type = fontType;
                            applyTitle(currentText.title);
                            fontAdapter.setSelectedIndex(indexOfFont(fontType));
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Binds the color views. Each seekbar move records the color, paints the preview oval and
     * starts a worker that persists the seekbar progress and pushes the color to the current text.
     */
    private void initColorPanel(View layout) {
        colorLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) layout.findViewById(R.id.cpsb_color_picker_seekbar);
        colorPanel = (ColorPickerOvalView) layout.findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onColorChanged(SeekBar seekBar, int paramInt, boolean paramBoolean) {
                // Moves made while the popup is hidden, including the programmatic setProgress
                // below, are not applied to any text.
                if (configPopupWindow != null && configPopupWindow.isShowing()) {
                    selectedColor = paramInt;
                    colorPanel.setColor(paramInt);
                    if (colorThread != null)
                        colorThread = null;
                    colorThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Gives this new worker thread its own Looper; each change starts a
                            // new thread, so prepare runs once per thread and does not throw.
                            Looper.prepare();
                            AppSettings.setColorPickerProgress(activityContext, colorSeekBar.getProgress());
                            // Nothing is rewritten or signalled when the text already has this
                            // color.
                            if (currentText != null && currentText.color != selectedColor) {
                                currentText.color = selectedColor;
                                if (puzzleView.getTokenList() != null
                                        && puzzleView.getTokenList().getCurrentToken() != null) {
                                    // The puzzle view is refreshed with postInvalidate because
                                    // this code runs off the UI thread.
                                    puzzleView.getTokenList().getCurrentToken().setColor(currentText.color);
                                    puzzleView.postInvalidate();
                                }
                                if (currentText.effectMode == 1) {
                                    SubtitleFileWriter.writeSubtitleFile(currentText, glViewWidth);
                                    subtitlePaths.add(currentText.subtitleTextPath);
                                }
                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    colorThread.start();
                }
            }
        });

        // Restores the saved seekbar position, then shows the current text's own color in the
        // preview oval when a text is selected.
        int progress = AppSettings.getColorPickerProgress(activityContext);
        colorSeekBar.setProgress(progress);
        if (currentText != null)
            colorPanel.setColor(currentText.color);
    }

    /**
     * Sets up a 4-column font grid whose cell size is a fifth of the screen width; for example, a
     * 1080-pixel-wide screen gives 216.
     */
    private void initFontPanel(View layout) {
        fontLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_effect_text_font);
        fontRecyclerView.setLayoutManager(new GridLayoutManager(activityContext, 4));
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        fontAdapter = new FontListAdapter(activityContext, dm.widthPixels / 5, configPopupWindow);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * Sets up a 5-column style grid; building its items also queues any packaged built-in styles
     * for unpacking.
     */
    private void initEffectPanel(View layout) {
        effectLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_effect);
        effectRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_effect);
        effectRecyclerView.setLayoutManager(new GridLayoutManager(activityContext, 5));
        effectAdapter = new EffectAdapter(activityContext, buildTextStyleItems(), true, 6, styleClickListener);
        effectRecyclerView.setAdapter(effectAdapter);
    }

    /**
     * Binds the bold, italic, shadow and alignment buttons to separate StyleButtonListener
     * instances and wires the alpha seekbar.
     */
    private void initSettingPanel(View layout) {
        settingLayout = (RelativeLayout) layout.findViewById(R.id.layout_config_setting_text);
        boldButton = (ImageView) layout.findViewById(R.id.iv_text_bold);
        italicButton = (ImageView) layout.findViewById(R.id.iv_text_skew);
        shadowButton = (ImageView) layout.findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) layout.findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) layout.findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) layout.findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) layout.findViewById(R.id.seekbar_text_alpha);
        alphaValueText = (TextView) layout.findViewById(R.id.tv_text_alpha);

        boldButton.setOnClickListener(new StyleButtonListener());
        italicButton.setOnClickListener(new StyleButtonListener());
        shadowButton.setOnClickListener(new StyleButtonListener());
        alignLeftButton.setOnClickListener(new StyleButtonListener());
        alignCenterButton.setOnClickListener(new StyleButtonListener());
        alignRightButton.setOnClickListener(new StyleButtonListener());
        // A maximum of 255 lets the seekbar progress be used directly as the text alpha.
        alphaSeekBar.setMax(255);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The alpha is committed only on release and only if it changed, so dragging
                // updates just the label and textAlpha.
                if (currentText != null && currentText.textAlpha != textAlpha) {
                    currentText.textAlpha = textAlpha;
                    if (currentText.effectMode == 1) {
                        SubtitleFileWriter.writeSubtitleFile(currentText, glViewWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextValue(currentText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textAlpha = progress;
                // Shows alpha as a rounded percentage; for example, progress 128 gives 128/255*100
                // = 50.2, shown as "50%", and 255 gives "100%".
                alphaValueText.setText(Math.round(progress / 255f * 100) + "%");
            }
        });
    }

    /**
     * Shows the pressed icon for the chosen alignment: 1 is left, 2 is center and 3 is right,
     * while 0 shows all three unpressed. Any other value leaves the icons as they are.
     */
    private void setAlignmentIcons(boolean flag, int align) {
        switch (align) {
            case 0:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 1:
                alignLeftButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
            case 2:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 3:
                alignLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignRightButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right_press));
                alignCenterButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
        }
    }

    /**
     * Builds the style list in a fixed order: a download entry with id -2, a default entry,
     * downloaded type-8 materials, then 23 built-in styles. It rebuilds effectNames in the same
     * order so indexes line up.
     */
    private List<EffectItem> buildTextStyleItems() {
        List<EffectItem> effectItems = new ArrayList<EffectItem>();
        effectNames = new ArrayList<String>();

        EffectItem item1 = new EffectItem();
        item1.iconResId = R.drawable.theme_down;
        item1.name = getResources().getString(R.string.download_so_ok);
        item1.id = -2;
        effectItems.add(item1);
        // The download entry and the default entry both get the same catalog path, so indexOf on
        // that path returns 0.
        effectNames.add(ResourceCatalog.getStringAttr(0, 6));

        EffectItem item = new EffectItem();
        item.iconResId = ResourceCatalog.getIntAttr(0, 1);
        item.name = getResources().getString(
                EditorSetup.getIntAttr(0, 2));
        effectItems.add(item);
        effectNames.add(ResourceCatalog.getStringAttr(0, 6));

        // downloaded text style materials
        List<Material> list = VideoEditorApplication.getInstance().getDownloader().database.getMaterialsByType(8);
        int length = list.size();
        for (int i = 0; i < length; i++) {
            Material m = list.get(i);
            EffectItem item2 = new EffectItem();
            item2.id = m.getId();
            item2.iconResId = 0;
            item2.path = m.getSave_path();
            // A trailing separator is added so stored paths match the directory form built in
            // applyNewMaterial.
            if (!item2.path.endsWith(File.separator)) {
                item2.path = item2.path + File.separator;
            }
            item2.name = m.getMaterial_name();
            effectItems.add(item2);
            effectNames.add(item2.path);
        }

        // built-in styles; packaged ones without an extracted config.json are queued for unpacking
        List<Material> list2 = new ArrayList<Material>();
        // Built-in styles are fetched by catalog numbers 1 to 23.
        for (int i = 0; i < 23; i++) {
            EffectItem item3 = new EffectItem();
            int res_id = ResourceCatalog.getMaterialId(i + 1);
            item3.id = res_id;
            item3.iconResId = ResourceCatalog.getIntAttr(item3.id, 1);
            item3.name = getResources().getString(
                    ResourceCatalog.getIntAttr(res_id, 2));
            String path = ResourceCatalog.getStringAttr(res_id, 6);
            int pkg = ResourceCatalog.getIntAttr(res_id, 5);
            // A style flagged 1 by catalog attribute 5 counts as already unpacked, and is set to
            // 0, when config.json exists directly under its path.
            if (pkg == 1 && FileUtil.isFileExist(path + "config.json")) {
                pkg = 0;
            }
            // Each still-packaged style becomes a type-11 Material that is queued for download and
            // attached to its item.
            if (pkg == 1) {
                Material material = new Material();
                material.setId(item3.id);
                material.setMaterial_name(item3.name);
                material.setMaterial_type(11);
                material.setMusic_id(item3.musicId);
                list2.add(material);
                item3.setMaterial(material);
            }
            item3.downloadProgress = 0;
            // The download state is 1 for styles still queued and 0 for the rest, with progress
            // starting at 0.
            item3.downloadState = pkg;
            item3.path = path;
            effectItems.add(item3);
            effectNames.add(path);
        }
        // Runs on every list rebuild, including when no built-in style needs unpacking.
        MaterialDownloadManager.downloadMaterials(activityContext, list2);
        return effectItems;
    }

}
