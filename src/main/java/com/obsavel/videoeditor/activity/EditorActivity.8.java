/*
 * Drives the editor's bottom panels: showFirstTab and showSecondTab each hide their own group of
 * lists and layouts, then reveal and fill the one for the requested tab index. Adapters are
 * created lazily on first visit, and their rows come from buildThemeItems. For the theme tab, that
 * method merges downloaded materials, a recommended list stored in preferences as JSON, a fixed
 * custom entry and four built-in entries, and registers any not yet on disk with
 * MaterialDownloadManager. An event-bus handler for event types 6 to 9 rebuilds both theme
 * adapters and reselects the current theme from mediaDatabase. Tabs 0 and 1 read mediaDatabase
 * without a null check, so it must be assigned before either is shown.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EffectListAdapter;
import com.obsavel.videoeditor.adapter.MediaListAdapter;
import com.obsavel.videoeditor.config.EditorSetup;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StatisticsUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import hl.productor.player.MediaPlayerEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    public static int editorState;

    /**
     * Context shared by the adapters, analytics calls, preference reads and download registration
     * below; it must be assigned before any tab list is built.
     */
    public static Context appContext;

    /**
     * Paired by index with musicTabTitles and used for item type 2 in buildThemeItems; the titles
     * array must be at least as long as this one, because the loop indexes titles by icon
     * position.
     */
    public static int[] musicTabIcons = new int[]{
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none,
    };

    public static int[] musicTabTitles = new int[]{
            R.string.music_preload_loacal,
            R.string.effectnone,
    };

    private RelativeLayout editorContainer;

    /**
     * themeListView and themeAdapter belong to the first tab group; bottomMaterialList and
     * effectAdapter are their counterparts in the second group, and both adapters receive the same
     * theme items.
     */
    private HorizontalListView themeListView;
    private EffectListAdapter themeAdapter;
    private EffectListAdapter effectAdapter;
    private HorizontalListView effectListView;
    private HorizontalListView bottomMaterialList;
    private HorizontalListView filterList;
    private HorizontalListView effectListView2;
    private HorizontalListView advanceListView;

    private RelativeLayout editLayout;
    private RelativeLayout clipPanel;
    private RelativeLayout musicNewLayout;
    private LinearLayout mNoSoundLayout;
    private LinearLayout filterPanel;
    private RelativeLayout mSoundInfoLayout;

    private LinearLayout controlBar;
    private Button deleteButton;

    private TextView leftLabel;
    private TextView mSoundDurationView;

    private LinearLayout bottomToolbar;
    private LinearLayout mThemeSoundRow;
    private TextView durationText;
    private RelativeLayout infoPanel;
    private TextView mThemeSoundName;
    private LinearLayout extraLayout;

    /**
     * filterAdapter below is one field used by both tab groups. It is created on the first tab-1
     * visit in either method and attached to that method's list at that moment.
     */
    private HorizontalListView filterListView;
    private EffectListAdapter filterAdapter;
    private HorizontalListView effectList2;
    /**
     * fxAdapter serves the first tab group and fxAdapter2 the second. Both are built from item
     * type 3 and made non-selectable.
     */
    private MediaListAdapter fxAdapter;
    private MediaListAdapter fxAdapter2;

    /**
     * Created once in registerEventListener; the same instance must reach unregisterEventListener
     * so the bus can match it.
     */
    private EditorEventListener modeListener;

    float scaleFactor;
    Dialog dialog;
    /**
     * Read only when a theme adapter is created, and copied into it through setSelectable.
     */
    boolean themeSelectable;

    private MediaPlayerEngine mPlayer;
    private MediaDatabase mediaDatabase;
    /**
     * Holds the index from the most recent call to either tab method.
     */
    private int currentTab;

    /**
     * Both listeners are handed to every MediaListAdapter built for tab 3.
     */
    private View.OnClickListener emptyClickListener;
    private View.OnTouchListener fxTouchListener;

    boolean editorFlag;

    /**
     * Passed to every EffectListAdapter this class builds.
     */
    private View.OnClickListener backClickListener;

    /**
     * Handles bus events of types 6 to 9, the four types registered for it. All of them trigger
     * the same theme refresh, and any other type is ignored.
     */
    private class EditorEventListener implements BusEventHandler {

        @Override
        public void onEditorEvent(EditorEvent event) {
            int action = event.getType();
            switch (action) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapters();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches the first tab group to idx. It hides all six views first, so at most one becomes
     * visible. When animate is false, adapters are still created and the theme selection is still
     * applied, but nothing is shown. For example, showFirstTab(1, false) builds the filter adapter
     * if needed and leaves its selection and visibility unchanged.
     */
    private void showFirstTab(int idx, boolean animate) {
        currentTab = idx;
        themeListView.setVisibility(View.GONE);
        filterListView.setVisibility(View.GONE);
        effectListView.setVisibility(View.GONE);
        effectList2.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        clipPanel.setVisibility(View.GONE);
        // The music panel opens only for tab 2 with animate set; every other call clears the sound
        // info by passing null.
        if (idx != 2 || !animate) {
            updateSoundInfo(null);
        } else {
            StatisticsUtil.onEvent("点击配乐", new JSONObject());
            clipPanel.setVisibility(View.VISIBLE);
            // Only the first sound in the list drives the labels, even when several are present.
            boolean hasMusic = mediaDatabase != null && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0;
            if (hasMusic) {
                mNoSoundLayout.setVisibility(View.GONE);
                filterPanel.setVisibility(View.VISIBLE);
                mSoundDurationView.setVisibility(View.VISIBLE);
                mSoundInfoLayout.setVisibility(View.VISIBLE);
                SoundEntity sound = (SoundEntity) mediaDatabase.getSoundList().get(0);
                leftLabel.setText(sound.name);
                mSoundDurationView.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateSoundInfo(sound);
            } else {
                mNoSoundLayout.setVisibility(View.VISIBLE);
                filterPanel.setVisibility(View.GONE);
                mSoundDurationView.setVisibility(View.GONE);
                mSoundInfoLayout.setVisibility(View.GONE);
                updateSoundInfo(null);
            }
        }
        // Index 2 has no case here, because the music panel is handled above. Indices such as 4
        // fall to default and leave every panel hidden.
        switch (idx) {
            case 0:
                // Built once per activity; later visits reuse the adapter and only reapply the
                // selection.
                if (themeAdapter == null) {
                    hasU3dEffectTheme();
                    themeAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(0),
                            true,
                            idx,
                            backClickListener);
                    themeAdapter.setSelectable(themeSelectable);
                    themeListView.setAdapter(themeAdapter);
                }
                if (animate) {
                    themeListView.setVisibility(View.VISIBLE);
                }
                // Selection rule: a theme entity with an id above 0 selects that id. Otherwise,
                // position 1 is selected, which is the none entry built second in
                // buildThemeItems(0). Unlike refreshThemeAdapters, an entity with id 0 goes
                // straight to position 1 without checking the title entity.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (fxThemeId > 0) {
                        themeAdapter.selectById(fxThemeId);
                    } else {
                        themeAdapter.selectItem(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.selectById(1);
                } else {
                    themeAdapter.selectItem(1);
                }
                break;
            case 1:
                if (filterAdapter == null) {
                    filterAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(1),
                            false,
                            idx,
                            backClickListener);
                    filterListView.setAdapter(filterAdapter);
                }
                if (animate) {
                    // Stays -1 when the first clip or its filter is missing. A positive filterId
                    // is mapped to a list position through EditorSetup.getItemValue(id, 0);
                    // otherwise the stored index is used directly.
                    int filterPosition = -1;
                    MediaClip firstClip = mediaDatabase.getClip(0);
                    if (firstClip != null && firstClip.fxFilterEntity != null) {
                        if (firstClip.fxFilterEntity.filterId > 0) {
                            filterPosition = EditorSetup.getItemValue(
                                    firstClip.fxFilterEntity.filterId, 0).intValue();
                        } else {
                            filterPosition = firstClip.fxFilterEntity.index;
                        }
                    }
                    filterAdapter.selectItem(filterPosition);
                    filterListView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (fxAdapter == null) {
                    fxAdapter = new MediaListAdapter(
                            appContext,
                            buildThemeItems(3),
                            emptyClickListener,
                            fxTouchListener);
                    fxAdapter.setSelectable(false);
                    effectList2.setAdapter(fxAdapter);
                }
                if (animate) {
                    effectList2.setVisibility(View.VISIBLE);
                }
                break;
            // The duration slider is initialised even when animate is false, so a silent switch to
            // tab 5 still refreshes it.
            case 5:
                if (animate) {
                    editLayout.setVisibility(View.VISIBLE);
                }
                initDurationSlider();
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors showFirstTab for the second tab group, with its own views and adapters. Here tab 8
     * reveals extraLayout, and there is no tab-5 case.
     */
    private void showSecondTab(int idx, boolean animate) {
        currentTab = idx;
        bottomMaterialList.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);
        effectListView2.setVisibility(View.GONE);
        advanceListView.setVisibility(View.GONE);
        musicNewLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        // Same music-panel rule as the first group: only tab 2 with animate set shows it.
        if (idx != 2 || !animate) {
            updateSoundInfo(null);
        } else {
            StatisticsUtil.onEvent("点击配乐", new JSONObject());
            musicNewLayout.setVisibility(View.VISIBLE);
            boolean hasMusic = mediaDatabase != null && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0;
            if (hasMusic) {
                // With music present, the toolbar is hidden and the sound row, duration and info
                // panel are shown; without music, the reverse applies.
                bottomToolbar.setVisibility(View.GONE);
                mThemeSoundRow.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
                infoPanel.setVisibility(View.VISIBLE);
                SoundEntity sound = (SoundEntity) mediaDatabase.getSoundList().get(0);
                mThemeSoundName.setText(sound.name);
                durationText.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateSoundInfo(sound);
            } else {
                bottomToolbar.setVisibility(View.VISIBLE);
                mThemeSoundRow.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                infoPanel.setVisibility(View.GONE);
                updateSoundInfo(null);
            }
        }
        switch (idx) {
            case 0:
                // Kept separate from themeAdapter even though both hold the same items, so each
                // list keeps its own selection.
                if (effectAdapter == null) {
                    hasU3dEffectTheme();
                    effectAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(0),
                            true,
                            idx,
                            backClickListener);
                    effectAdapter.setSelectable(themeSelectable);
                    bottomMaterialList.setAdapter(effectAdapter);
                }
                if (animate) {
                    bottomMaterialList.setVisibility(View.VISIBLE);
                }
                // Same selection rule as in showFirstTab: id above 0 selects that id, the title
                // entity with id 1 selects the custom entry, and otherwise position 1 is selected.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (fxThemeId > 0) {
                        effectAdapter.selectById(fxThemeId);
                    } else {
                        effectAdapter.selectItem(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    effectAdapter.selectById(1);
                } else {
                    effectAdapter.selectItem(1);
                }
                break;
            case 1:
                if (filterAdapter == null) {
                    filterAdapter = new EffectListAdapter(
                            appContext,
                            buildThemeItems(1),
                            false,
                            idx,
                            backClickListener);
                    filterList.setAdapter(filterAdapter);
                }
                if (animate) {
                    int filterPosition = -1;
                    MediaClip firstClip = mediaDatabase.getClip(0);
                    if (firstClip != null && firstClip.fxFilterEntity != null) {
                        if (firstClip.fxFilterEntity.filterId > 0) {
                            filterPosition = EditorSetup.getItemValue(
                                    firstClip.fxFilterEntity.filterId, 0).intValue();

                        } else {
                            filterPosition = firstClip.fxFilterEntity.index;
                        }
                    }
                    filterAdapter.selectItem(filterPosition);
                    filterList.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (fxAdapter2 == null) {
                    fxAdapter2 = new MediaListAdapter(
                            appContext,
                            buildThemeItems(3),
                            emptyClickListener,
                            fxTouchListener);
                    fxAdapter2.setSelectable(false);
                    advanceListView.setAdapter(fxAdapter2);
                }
                if (animate) {
                    advanceListView.setVisibility(View.VISIBLE);
                }
                break;
            // Tab 8 has no list; it only toggles extraLayout.
            case 8:
                if (animate) {
                    extraLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    // Stops listening for theme refresh and download events
    private void unregisterEventListener() {
        // The boxed keys compare equal to the autoboxed ints used in registerEventListener, so
        // these calls match the same four registrations.
        EditorEventBus.getInstance().unregister(Integer.valueOf(6), modeListener);
        EditorEventBus.getInstance().unregister(Integer.valueOf(7), modeListener);
        EditorEventBus.getInstance().unregister(Integer.valueOf(8), modeListener);
        EditorEventBus.getInstance().unregister(Integer.valueOf(9), modeListener);
    }

    // Listens for theme refresh and download events
    private void registerEventListener() {
        // The listener is reused so that unregistering with this field removes exactly what was
        // registered.
        if (modeListener == null) {
            modeListener = new EditorEventListener();
        }
        EditorEventBus.getInstance().register(6, modeListener);
        EditorEventBus.getInstance().register(7, modeListener);
        EditorEventBus.getInstance().register(8, modeListener);
        EditorEventBus.getInstance().register(9, modeListener);
    }

    @Override
    public void onClick(View v) {

        // Only the clip-edit shortcut is handled here. It logs an analytics event before opening
        // the clip editor.
        switch (v.getId()) {
            case R.id.bt_clip_edit_shortcut:
                MobclickAgent.onEvent(appContext, "CLIP_EDIT_SHORTCUT_CLICK");
                openClipEditor();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds both theme adapters from fresh items and reselects the current theme. Each
     * buildThemeItems(0) call re-queries the material DAO, re-parses the recommendation JSON and
     * re-registers pending downloads, so this runs twice when both adapters exist.
     */
    private void refreshThemeAdapters() {
        LogUtil.d("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        if (themeAdapter != null) {
            themeAdapter.setItems(buildThemeItems(0));

            // Here a theme entity with id 0 or below falls through to the title check, so a title
            // entity with fxThemeId 1 can still select the custom entry.
            if (EditorActivity.this.mediaDatabase.getFxThemeU3DEntity() != null && EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.selectById(EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (EditorActivity.this.mediaDatabase.getTitleEntity() != null
                    && EditorActivity.this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
                themeAdapter.selectById(1);
            } else {
                themeAdapter.selectItem(1);
            }
        }
        if (effectAdapter != null) {
            effectAdapter.setItems(buildThemeItems(0));

            if (EditorActivity.this.mediaDatabase.getFxThemeU3DEntity() != null && EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                effectAdapter.selectById(EditorActivity.this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (EditorActivity.this.mediaDatabase.getTitleEntity() != null
                    && EditorActivity.this.mediaDatabase.getTitleEntity().fxThemeId == 1) {
                effectAdapter.selectById(1);
            } else {
                effectAdapter.selectItem(1);
            }
        }
    }

    // Builds the items shown in the list of the given tab
    private List<EffectItem> buildThemeItems(int type) {
        int[] playIcon = null;
        int[] playTitle = null;
        List<EffectItem> items = new ArrayList<EffectItem>();

        // Theme list order: the gallery entry, then the none entry, recommended items, the custom
        // entry, downloaded items not already recommended, and finally four built-in entries. The
        // none entry therefore always sits at position 1.
        switch (type) {
            case 0:
                EffectItem galleryItem = new EffectItem();
                galleryItem.c = R.drawable.ic_theme_download;
                galleryItem.e = getResources().getString(R.string.editor_theme_more);
                galleryItem.a = -2;
                items.add(galleryItem);

                EffectItem noneItem = new EffectItem();
                noneItem.c = EditorSetup.getItemField(0, 1);
                noneItem.e = getResources().getString(
                        EditorSetup.getItemField(0, 2).intValue());
                items.add(noneItem);

                List<EffectItem> textItems = new ArrayList<EffectItem>();

                // Materials of types 5 and 14 are merged into one list; if the first query returns
                // null, the second list is used on its own.
                List<Material> oldMaterialList = VideoEditorApplication.getInstance().
                        getMaterialRepository().materialDao.queryByType(5);

                List<Material> oldMaterialList14 = VideoEditorApplication.getInstance().
                        getMaterialRepository().materialDao.queryByType(14);

                if (oldMaterialList == null) {
                    oldMaterialList = oldMaterialList14;
                } else {
                    oldMaterialList.addAll(oldMaterialList14);
                }

                Map<Integer, EffectItem> updateItemMap = new HashMap<Integer, EffectItem>();
                ArrayList<Material> localMaterialList = new ArrayList<Material>();
                int size = oldMaterialList.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Material material = oldMaterialList.get(i);
                        EffectItem inf = new EffectItem();
                        inf.a = material.getId();
                        inf.b = material.getMusic_id();
                        inf.c = 0;
                        inf.d = material.getSave_path();
                        // A trailing separator is added so the icon file names below can be
                        // appended directly to the path.
                        if (!inf.d.endsWith(File.separator)) {
                            inf.d += File.separator;
                        }
                        // The icon is looked up as icon.png, then as _icon.png. If neither file
                        // exists, d is replaced with the material's icon value. For a save path of
                        // /x/t, the first check is /x/t/icon.png.
                        File tempFile = new File(inf.d + "icon.png");
                        if (!tempFile.exists()) {
                            tempFile = new File(inf.d + "_icon.png");
                        }
                        if (!tempFile.exists()) {
                            inf.d = material.getMaterial_icon();
                        }
                        inf.e = material.getMaterial_name();
                        inf.h = material.getVer_code();
                        textItems.add(inf);
                        // Indexed by a so that recommendations with the same id reuse the
                        // downloaded item instead of creating a new one.
                        updateItemMap.put(inf.a, inf);
                        LogUtil.d("DownMaterial",
                                "material: " + material.getMaterial_name() + " | inf.verCode: " + inf.h);
                    }
                }

                String recommendStr = VideoEditorPrefs.getThemeRecommendMaterialList(appContext);
                Map<Integer, Integer> localRecommendIdMap = new HashMap<Integer, Integer>();
                // Each recommended id either reuses the downloaded item or becomes a new item
                // filled from the JSON fields, with f set to 1.
                if (!TextUtils.isEmpty(recommendStr)) {
                    try {
                        JSONArray jsonThemeArray = new JSONArray(recommendStr);
                        for (int i = 0; i < jsonThemeArray.length(); i++) {
                            JSONObject jsonItem = jsonThemeArray.getJSONObject(i);
                            int theme_id = jsonItem.getInt("id");
                            EffectItem theme;
                            if (updateItemMap.containsKey(theme_id)) {
                                theme = updateItemMap.get(theme_id);
                            } else {
                                theme = new EffectItem();
                                theme.a = theme_id;
                                theme.b = jsonItem.getInt("music_id");
                                theme.c = 0;
                                theme.d = jsonItem.getString("material_icon");
                                theme.e = jsonItem.getString("material_name");
                                theme.h = jsonItem.getInt("ver_code");
                                theme.i = jsonItem.getInt("is_pro");
                                theme.setDownZipUrl(jsonItem.getString("down_zip_url"));
                                theme.setDownZipMusicUrl(jsonItem.getString("down_zip_music_url"));
                                theme.f = 1;
                            }
                            // Items with f equal to 1 get a type-5 Material bound to them and
                            // queued for download registration.
                            if (theme.f == 1) {
                                Material material = new Material();
                                material.setId(theme.a);
                                material.setMaterial_name(theme.e);
                                material.setMaterial_icon(theme.d);
                                material.setMaterial_type(5);
                                material.setMusic_id(theme.b);
                                material.setIs_pro(theme.i);
                                material.setDown_zip_url(theme.getDownZipUrl());
                                material.setDown_zip_music_url(theme.getDownZipMusicUrl());
                                localMaterialList.add(material);
                                theme.bindMaterial(material);
                            }
                            items.add(theme);
                            // Recorded so the later loop over downloaded items does not add this
                            // id a second time.
                            localRecommendIdMap.put(theme.a, theme.a);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The a value of 1 is what selectById(1) targets when the title entity's fxThemeId
                // is 1.
                EffectItem customItem = new EffectItem();
                customItem.a = 1;
                customItem.c = EditorSetup.getItemField(1, 1);
                customItem.e = getResources().getString(
                        EditorSetup.getItemField(1, 2).intValue());
                customItem.f = 0;
                items.add(customItem);

                // Downloaded items are added in DAO order, minus those already placed among the
                // recommendations.
                if (size > 0) {
                    for (EffectItem theme : textItems) {
                        if (!localRecommendIdMap.containsKey(theme.a)) {
                            items.add(theme);
                        }
                    }
                    textItems.clear();
                }

                // Adds the built-in entries whose ids come from EditorSetup.getItemIdAt(1) through
                // getItemIdAt(4).
                for (int i = 0; i < 4; i++) {
                    EffectItem theme = new EffectItem();
                    int itemId = EditorSetup.getItemIdAt(i + 1);
                    theme.a = itemId;
                    theme.b = EditorSetup.getItemField(itemId, 7);
                    theme.c = EditorSetup.getItemField(itemId, 1);
                    theme.e = getResources().getString(
                            EditorSetup.getItemField(itemId, 2).intValue());

                    String configPath = EditorSetup.getItemPath(itemId, 6);
                    int nState = EditorSetup.getItemField(itemId, 5);

                    // A built-in theme whose config is already on disk counts as loaded
                    if (nState == 1
                            && FileUtil.exists(configPath + "config.json")) {
                        nState = 0;
                    }
                    // A built-in entry still in state 1 gets a type-6 Material bound to it and
                    // joins the download registration.
                    if (nState == 1) {
                        Material material = new Material();
                        material.setId(theme.a);
                        material.setMaterial_name(theme.e);
                        material.setMaterial_type(6);
                        material.setMusic_id(theme.b);
                        localMaterialList.add(material);
                        theme.bindMaterial(material);
                    }
                    theme.g = 0;
                    theme.f = nState;
                    theme.d = configPath;
                    items.add(theme);
                }
                // All pending materials are registered in one call, and this happens on every
                // theme build, refreshes included.
                MaterialDownloadManager.registerMaterials(appContext, localMaterialList);
                return items;

            case 1:
                // Filter items come from the first 32 keys returned by EditorSetup.getItemKeyAt,
                // each mapped to its icon field 1 and title field 2.
                playIcon = new int[32];
                playTitle = new int[32];

                for (int i = 0; i < playIcon.length; i++) {
                    int itemId = EditorSetup.getItemKeyAt(i);
                    playIcon[i] = EditorSetup.getItemValue(itemId, 1);
                    playTitle[i] = EditorSetup.getItemValue(itemId, 2);
                }
                break;
            case 2:
                playIcon = musicTabIcons;
                playTitle = musicTabTitles;
                break;
            case 3:
                playIcon = toolIcons;
                playTitle = toolTitles;
                break;
            default:
                break;
        }

        // Shared by item types 1 to 3. Each row gets only c and e, and titles are read at the same
        // index as the icons.
        for (int i = 0; i < playIcon.length; i++) {
            EffectItem inf = new EffectItem();
            inf.c = playIcon[i];
            inf.e = getResources().getString(playTitle[i]);
            items.add(inf);
        }

        return items;
    }

    /**
     * The player is stopped and reset before the services are paused, and the control bar is shown
     * last.
     */
    private void pauseAllServicesAndShow() {
        mPlayer.stopPlayback();
        mPlayer.resetPlayback();
        pauseAllServices();
        controlBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless the editor is enabled. When enabled, the delete button's selected state
     * follows mFlag, and the project is saved only when isRefresh is true.
     */
    private void updateSelectedState(boolean mFlag, boolean isRefresh) {
        if (VideoEditorApplication.isEditorEnabled) {
            mediaDatabase.getCurrentClip();
            if (mFlag) {
                deleteButton.setSelected(true);
            } else {
                deleteButton.setSelected(false);
            }
            if (isRefresh) {
                saveProject();
            }
        }
    }
}
