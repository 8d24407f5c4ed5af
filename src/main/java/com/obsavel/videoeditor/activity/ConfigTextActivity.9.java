/*
 * Lets the user edit the text overlays of a video. Each tab of a settings popup edits the current
 * TextEntity: tab 0 holds effects, tab 2 fonts and tab 3 bold, italic, shadow, alignment and
 * alpha. A change either rewrites a field and re-renders, or removes the text and re-adds it with
 * a new effect. Fonts come from an async local scan into the shared
 * VideoEditorApplication.fontEntityMap. The list is then rebuilt on the UI handler, with a 250 ms
 * fallback if the scan is slow. Material download callbacks are passed to downloadHandler as
 * Messages with what codes 3, 4 and 5.
 */
package com.obsavel.videoeditor.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectAdapter;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.statistics.MaterialStatistics;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TipPopup;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.EaseUtil;
import com.obsavel.videoeditor.util.FontPathUtils;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.xvideo.videoeditor.database.MyFontEntity;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
        MaterialDownloadListener, TextTimelineView.TextTimelineListener {

    public static boolean isEditing = false;

    private TextTimelineView timelineView;

    private ImageButton addTextButton;

    private ImageButton toolButton;

    private int currentIndex;

    private PreviewPlayer player;

    private ClipManager clipManager;

    private Handler handler;

    private ConfigTextActivity activityContext;

    private FreePuzzleView freePuzzleView;

    private Button confirmButton;

    private List<String> fontNameList;

    private RecyclerView fontRecyclerView;

    private FontListAdapter fontAdapter;

    /**
     * Text entity being edited, or null when no text is selected. Tabs 0 and 3 fall back to
     * defaults in that case, and effect or font clicks change nothing.
     */
    private TextEntity currentText;

    private PopupWindow configPopupWindow;

    private Handler popupHandler;

    private SeekBar alphaSeekBar;

    private TextView alphaValueText;

    /**
     * loading font list flag
     */
    private boolean fontsLoaded;
    /**
     * loading font list time out flag
     */
    private boolean fontLoadTimedOut;

    private RobotoBoldButton confirmButton2;

    private EffectAdapter adapter;

    private ImageView boldButton;

    private ImageView italicButton;

    private ImageView shadowButton;

    /**
     * Font keys added after the scanned fonts in refreshFontList. An entry equal to "9" is skipped
     * there because "9" is always placed second.
     */
    List<String> defaultFontNames;

    /**
     * List handed to fontAdapter. It stays null until tab 2 is first opened, which triggers
     * loadLocalFonts, and it is replaced with a new empty list on each scan.
     */
    List<String> fontList;

    ViewPager pager;

    private final String activityTag;

    /**
     * Effect paths indexed by adapter position. Position 0 is the store entry, so a stored path's
     * index gives the selected item.
     */
    ArrayList<String> effectNames;

    float curTime;

    private int selectedColor;

    /**
     * Key of the selected font, either a numeric string or a key from fontEntityMap. indexOfFont
     * turns it into the adapter's selected position.
     */
    private String fontPath;

    private float offsetX;

    private float offsetY;

    private String fontPath2;

    private int selectedTextIndex;

    private float textSize;

    private float defaultTextSize;

    private String[] fontTypeNames;

    private int selectedIndex;

    private int selectedTab;

    private boolean hasWindowFocus;

    /**
     * Set to true when an effect click rebuilds the current text with a different effect.
     */
    private Boolean isTextChanged;

    private boolean openingEffectStore;

    /**
     * Makes sure the precise-time tip is scheduled at most once per activity instance.
     */
    private boolean popupShown;

    /**
     * Set while the already applied effect is previewed by playing
     */
    private boolean previewingEffect;

    /**
     * Timing snapshot taken from currentText before it is removed, so the re-added text keeps the
     * same span and the player can seek to its start.
     */
    private float startTime;

    private float endTime;

    private boolean isBold;

    private boolean isShadowText;

    private boolean isItalicText;

    /**
     * Alpha on a 0 to 255 scale; tab 3 uses it directly as the seek bar progress and shows it as a
     * percentage.
     */
    private int textAlpha;

    /**
     * Alignment to reuse; it is 0 unless the text's alignment differs from its initial alignment.
     */
    private int textAlign;

    /**
     * Set when the "more_font" entry opens the font store. The next loadLocalFonts then skips the
     * timeout fallback and always refreshes on scan success, then clears the flag.
     */
    private boolean openingFontStore;
    /**
     * Download Message Handler
     */
    private Handler downloadHandler;

    /**
     * Stores index in selectedTab and sets up that tab of the popup. Tabs 0 to 2 do their work
     * only when clickTab is true, while tab 3 always refreshes its buttons from currentText. Each
     * path that runs rebinds confirmButton2 to dismiss the popup. The exception is tab 2 with font
     * scanning disabled: it breaks early and leaves the earlier binding in place.
     */
    private void selectTab(int index, boolean clickTab) {
        selectedTab = index;
        switch (index) {
            case 0:
                if (clickTab) {
                MobclickAgent.onEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");
                // Builds the effect items only the first time or when the adapter is empty, so
                // switching tabs again keeps the existing list.
                if ((effectNames == null) || (adapter.getItemCount() == 0)) {
                    List<EffectItem> effectItems = buildTextStyleItems();
                    adapter.setList(effectItems);
                }
                // The current effect's path is looked up in effectNames; indexOf gives -1 if it is
                // absent. With no effect, position 1 is selected, the first entry after the store
                // item.
                if (currentText != null
                        && currentText.subtitleU3dPath != null) {
                    int item = effectNames
                            .indexOf(currentText.subtitleU3dPath);
                    adapter.setSelectedPosition(item);
                } else {
                    int item = 1;
                    adapter.setSelectedPosition(item);
                }
                adapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A click during a preview playback first stops that playback and its
                        // timer.
                        if (previewingEffect) {
                            previewingEffect = false;
                            if (player.isPlaying()) {
                                player.pause();
                                stopPlayTimer();
                            }
                        }
                        if (position < effectNames.size() && player != null) {
                            // Position 0 opens the effect store with request code 11 and a bundle
                            // naming category 3.
                            if (position == 0) {
                                // first item opens the effect store
                                openingEffectStore = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("categoryIndex", 3);
                                bundle.putString("categoryTitle",
                                        activityContext.getString(com.videoeditor.videomaker.photos.music.pictures.R.string.config_text_toolbox_effect));
                                bundle.putInt("category_type", 1);
                                MaterialActivityStarter.start(activityContext, bundle, 11);
                            } else {
                                openingEffectStore = false;
                                // The EffectItem is read from the icon view's tag; a null tag
                                // makes the click do nothing.
                                Object tag = ((EffectAdapter.ViewHolder) view.getTag()).iconView.getTag();
                                if (tag != null) {
                                    EffectItem effectItem = (EffectItem) tag;
                                    int effectId = effectItem.id;
                                    // Items with status 1 are ignored. For others, the analytics
                                    // event name depends on the statistics flag for the effect id.
                                    if (effectItem.status != 1) {
                                        if (MaterialStatistics.getFlag(effectId, 1).intValue() != 0) {
                                            MobclickAgent.onEvent(activityContext,
                                                    MaterialStatistics.getEventName(effectId, 3));
                                        } else {
                                            MobclickAgent.onEvent(activityContext,
                                                    "CLICK_3DSUBTITLE_" + effectItem.id);
                                        }
                                        // Clicking the effect the text already uses replays it
                                        // from the text's start and hides the overlay editor. The
                                        // timeline is moved in milliseconds: a start of 2.5 s sets
                                        // the timeline to 2500.
                                        if (currentText != null
                                                && currentText.effectMode == 1
                                                && currentText.subtitleU3dId == effectId) {
                                            // same effect clicked again: preview it
                                            previewingEffect = true;
                                            seekToTime(currentText.startTime);
                                            player.play();
                                            startPlayTimer();
                                            freePuzzleView.setVisibility(View.GONE);
                                            freePuzzleView.setIsDrawShow(false);
                                            timelineView.setCurrentTime((int) (currentText.startTime
                                                    * 1000.0F), true);
                                        } else {
                                            // A different effect rebuilds the text. Its position,
                                            // timing, style and alpha are copied into fields
                                            // before removeCurrentText, then the player and
                                            // timeline seek to the old start. addTextWithEffect
                                            // then re-creates the text with the same title and the
                                            // new effect.
                                            isTextChanged = true;
                                            adapter.setSelectedPosition(position);
                                            if (position < effectNames.size()) {
                                                String effectPath = effectNames.get(position);
                                                if (currentText != null) {
                                                    String title = currentText.title;
                                                    offsetX = currentText.offset_x;
                                                    offsetY = currentText.offset_y;
                                                    startTime = currentText.startTime;
                                                    endTime = currentText.endTime;
                                                    isBold = currentText.isBold;
                                                    isShadowText = currentText.isShadow;
                                                    isItalicText = currentText.isSkew;
                                                    // Alignment is carried over only when it was changed
                                                    // from its initial value; otherwise the rebuilt text
                                                    // gets 0.
                                                    if (currentText.subtitleTextAlign
                                                            != currentText.subtitleTextAlignInit) {
                                                        textAlign = currentText.subtitleTextAlign;
                                                    } else {
                                                        textAlign = 0;
                                                    }
                                                    LogUtil.debug("xxw",
                                                            "adapter_effectClickListener textAlign: "
                                                            + textAlign);
                                                    textAlpha = currentText.textAlpha;
                                                    removeCurrentText(false, true);
                                                    seekToTime(startTime);
                                                    timelineView.setCurrentTime((int) (startTime
                                                            * 1000.0F), true);
                                                    addTextWithEffect(false, effectId, effectPath, title);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
            }
                break;
            case 1:
                if (clickTab) {
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
            }
                break;
            case 2:
                if (clickTab) {
                // Fonts are loaded and the click listener is attached only when the list is
                // missing or empty. If scanning is disabled, the tab does nothing further.
                if (fontList == null
                        || (fontAdapter.getItemCount() == 0)) {
                    if (VideoEditorApplication.isFontScanDisabled()) {
                        break;
                    }
                    loadLocalFonts();
                    fontAdapter.setOnFontClickListener(new FontListAdapter.OnFontClickListener() {
                        @Override
                        public void onFontClick(int position, String font) {
                            // The "more_font" entry opens the font store with request code 12 and
                            // sets openingFontStore for the next scan.
                            if (font.equals("more_font")) {
                                openingFontStore = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("categoryIndex", 7);
                                bundle.putString("categoryTitle",
                                        activityContext.getString(com.videoeditor.videomaker.photos.music.pictures.R.string.material_category_font));
                                bundle.putInt("category_type", 1);
                                MaterialActivityStarter.start(activityContext, bundle, 12);
                            } else if (EaseUtil.isNumber(font)) {
                                fontAdapter.setSelectedIndex(position);
                                fontPath = font;
                                if (position < fontTypeNames.length) {
                                    MobclickAgent.onEvent(activityContext,
                                            "CLICK_CONFIGTEXT_FONT_TYPE_"
                                            + fontTypeNames[Integer.valueOf(font).intValue()]);
                                } else {
                                    MobclickAgent.onEvent(activityContext,
                                            "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                }
                                // The font is written into the current text and the content is
                                // re-rendered with the existing title.
                                if (currentText != null
                                        && fontPath != currentText.font_type) {
                                    currentText.font_type = fontPath;
                                    updateTextContent(currentText.title);
                                }
                            } else {
                                fontAdapter.setSelectedIndex(position);
                                fontPath = font;
                                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                if (currentText != null
                                        && fontPath != currentText.font_type) {
                                    currentText.font_type = fontPath;
                                    updateTextContent(currentText.title);
                                }
                            }
                        }
                    });
                }
                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
            }
                break;

            case 3:

                if (currentText != null) {
                    if (currentText.isBold == true) {
                        boldButton.setImageDrawable(getResources().getDrawable(
                                com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton.setImageDrawable(getResources().getDrawable(
                                com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_bold));
                    }
                    if (currentText.isSkew == true) {
                        italicButton.setImageDrawable(getResources()
                                .getDrawable(
                                        com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicButton.setImageDrawable(getResources()
                                .getDrawable(com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_italic));
                    }
                    if (currentText.isShadow == true) {
                        shadowButton.setImageDrawable(getResources()
                                .getDrawable(
                                        com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_shadow_press));
                    } else {
                        shadowButton.setImageDrawable(getResources()
                                .getDrawable(com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_shadow));
                    }
                    // The alignment buttons are enabled only for texts with effectMode 1.
                    boolean enableEdit = false;
                    if (currentText.effectMode == 1) {
                        enableEdit = true;
                    }
                    setAlignmentIcons(enableEdit, currentText.subtitleTextAlign);
                    alphaSeekBar.setProgress((int) (currentText.textAlpha));
                    // Converts the 0 to 255 alpha to a percentage. For example, 255 gives 100% and
                    // 128 gives round(50.196) = 50%.
                    int ts = Math.round(((float) currentText.textAlpha / 255) * (float) 100);
                    alphaValueText.setText(ts + "%");
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(
                            com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_bold));
                    italicButton.setImageDrawable(getResources().getDrawable(
                            com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_italic));
                    shadowButton.setImageDrawable(getResources().getDrawable(
                            com.videoeditor.videomaker.photos.music.pictures.R.drawable.subtitle_btn_shadow));
                    // With no current text, every style button shows its unpressed icon, alignment
                    // is disabled and alpha reads 0%.
                    setAlignmentIcons(false, 0);
                    alphaSeekBar.setProgress(0);
                    alphaValueText.setText("0%");
                }

                confirmButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (configPopupWindow != null && configPopupWindow.isShowing()) {
                            configPopupWindow.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Resets both flags and starts an async local font scan. It also schedules a timeout that
     * shows the list early. Both routes end in refreshFontList, so the list can appear first from
     * the timeout and again when the scan brings new fonts.
     */
    private void loadLocalFonts() {
        fontsLoaded = false;
        fontLoadTimedOut = false;
        fontList = new ArrayList<String>();
        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> list) {
                if (list != null) {
                    fontsLoaded = true;
                    if (VideoEditorApplication.fontEntityMap == null) {
                        VideoEditorApplication.fontEntityMap = new LinkedHashMap<String, MyFontEntity>();
                    }
                    boolean needRefresh = false;
                    for (int i = 0; i < list.size(); i++) {
                        // Each font is keyed by FontPathUtils.getFontKey of its local path. Keys
                        // already in fontEntityMap skip loading their typeface again.
                        final String path = FontPathUtils.getFontKey(list.get(i).getFontLocalPath());
                        if (!VideoEditorApplication.fontEntityMap.containsKey(path)) {
                            final String name = list.get(i).getFontName();
                            try {
                                // Each new font is stored with its loaded typeface, or with
                                // Typeface.DEFAULT if the callback fails or throws. Either way
                                // needRefresh is set because the map gained an entry.
                                list.get(i).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String s, Typeface typeface) {
                                        VideoEditorApplication.fontEntityMap.put(path, new MyFontEntity(
                                                typeface, name));
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        VideoEditorApplication.fontEntityMap.put(path, new MyFontEntity(
                                                Typeface.DEFAULT, name));
                                    }
                                });
                                needRefresh = true;
                            } catch (Exception e) {
                                VideoEditorApplication.fontEntityMap.put(path, new MyFontEntity(
                                        Typeface.DEFAULT, name));
                                e.printStackTrace();
                                needRefresh = true;
                            }
                        }
                    }
                    // The list is rebuilt if the store was just opened, if new fonts were added,
                    // or if the timeout has not yet shown a list. If the timeout has shown it and
                    // nothing was added, it is not rebuilt.
                    if (openingFontStore || needRefresh || !fontLoadTimedOut) {
                        refreshFontList();
                    }
                    openingFontStore = false;
                }
            }

            @Override
            public void onFailure(String s) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.setFontList(fontList);
                            fontAdapter.setSelectedIndex(indexOfFont(fontPath));
                        }
                    }
                });
            }
        });

        // The 250 ms fallback is scheduled only when not returning from the font store. If the
        // scan has not reported by then, the list is built from whatever fontEntityMap already
        // holds.
        if (!openingFontStore) {
            // fall back to the list without scanned fonts if the scan is slow
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!fontsLoaded) {
                        fontLoadTimedOut = true;
                        refreshFontList();
                    }
                }
            }, 250);
        }

    }

    /**
     * The adapter update is posted to handler because this runs from the scan callback as well as
     * from the timeout. For example, map keys [a, b] and defaults ["1", "9", "2"] give
     * ["more_font", "9", "b", "a", "1", "2"].
     */
    private void refreshFontList() {
        // "more_font" entry first, then font "9", the scanned fonts and the other default fonts
        fontNameList = new ArrayList<String>();
        if (VideoEditorApplication.fontEntityMap != null) {
            Iterator iter = VideoEditorApplication.fontEntityMap.keySet().iterator();
            while (iter.hasNext()) {
                String fontPath = (String) iter.next();
                fontNameList.add(fontPath);
            }
            // fontEntityMap is a LinkedHashMap, so reversing its key order puts the most recently
            // inserted fonts first.
            Collections.reverse(fontNameList);
        }
        fontList.add("more_font");
        fontList.add("9");
        fontList.addAll(fontNameList);
        for (int index = 0; index < defaultFontNames.size(); index++) {
            if(defaultFontNames.get(index).equals("9")){
                continue;
            }
            fontList.add(defaultFontNames.get(index));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.setFontList(fontList);
                    fontAdapter.setSelectedIndex(indexOfFont(fontPath));
                }
            }
        });
    }

    /**
     * Shows the precise time tip once, after a delay
     */
    private void showPopupAfterDelay() {
        // popupShown is set before the preference check, so the tip is considered at most once
        // even when the preference says not to show it.
        if (!popupShown) {
            popupShown = true;

            if (VideoEditorPrefs.shouldShowFastSettingTip(this)) {
                int delayTime = getResources().getInteger(
                        com.videoeditor.videomaker.photos.music.pictures.R.integer.popup_delay_time);
                popupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed tip is skipped if, when it fires, the activity is finishing
                        // or its window has lost focus.
                        if (!isFinishing() && hasWindowFocus) {
                            TipPopup.showTip(ConfigTextActivity.this,
                                    confirmButton,
                                    com.videoeditor.videomaker.photos.music.pictures.R.string.set_precise_time,
                                    0, 5,
                                    3, null);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Copy the contents of data source
     *
     * @param t
     */
    private void copyTextValue(TextEntity t) {
        if (t != null) {
            offsetX = t.offset_x;
            offsetY = t.offset_y;
            fontPath = t.font_type;
            selectedColor = t.color;
            // Size is copied only for effectMode 0; for other modes textSize keeps its earlier
            // value.
            if (t.effectMode == 0) {
                textSize = t.size;
            }
            fontPath2 = t.subtitleU3dPath;
            selectedTextIndex = t.TextId;
            isBold = t.isBold;
            isItalicText = t.isSkew;
            isShadowText = t.isShadow;
            textAlpha = t.textAlpha;
            // Alignment is kept only when it differs from the initial alignment; otherwise
            // textAlign is 0.
            if (t.subtitleTextAlign!=t.subtitleTextAlignInit) {
                textAlign = t.subtitleTextAlign;
            } else {
                textAlign = 0;
            }
            LogUtil.debug("xxw", " copyTextValue textAlign: " + textAlign);
        }
    }

    // MaterialDownloadListener**********************************************
    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            // Progress is divided by 10 with integer division, so 735 becomes 73. The message
            // carries the material id and this value under what code 5.
            int result = (int) (siteInfoBean.getProgress() / 10);

            Message msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID",
                    Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", result);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onDownloadFailed(Exception e, String strMsg, Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            // The bean is marked with state 6 and sent, together with the error text, as a message
            // with what code 3.
            siteInfoBean.state = 6;
            Bundle mBundle = new Bundle();
            mBundle.putString("msg", strMsg);
            mBundle.putSerializable("item", siteInfoBean);
            Message msg = Message.obtain();
            msg.setData(mBundle);
            msg.what = 3;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDownloadSucceeded(Object object) {
        // There is no null check here, unlike the other callbacks. The bean's download length is
        // reset to 0 and its material id is sent with what code 4.
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        siteInfoBean.downloadLength = 0;
        Bundle mBundle = new Bundle();
        mBundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message msg = Message.obtain();
        msg.setData(mBundle);
        msg.what = 4;
        downloadHandler.sendMessage(msg);
    }

    // MaterialDownloadListener**********************************************
}
