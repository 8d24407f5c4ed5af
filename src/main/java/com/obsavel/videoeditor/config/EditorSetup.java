/*
 * Holds the editor's process-wide effect state and the tables and loaders around it. getFx builds
 * at most one filter or transition object per numeric effect id and keeps it in a static field,
 * while getU3dFx and the subtitle getters keep caches keyed by file path of U3dEffect objects
 * fitted to the preview aspect. init and releaseAll drop these objects, so init should run before
 * a new session and setPreviewSize before size-dependent effects are requested, because both paths
 * read previewWidth and previewHeight. Lookup tables convert between list positions, effect ids,
 * transition ids, sort keys and resource ids. The remaining methods build random effect orders and
 * read theme, subtitle and sound JSON files into entity objects.
 */
package com.obsavel.videoeditor.config;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.EffectItem;
import com.obsavel.videoeditor.entity.FxEntity;
import com.obsavel.videoeditor.entity.MusicData;
import com.obsavel.videoeditor.entity.U3dThemeEffect;
import com.obsavel.videoeditor.entity.AudioClip;
import com.obsavel.videoeditor.subtitle.SubtitleFileWriter;
import com.obsavel.videoeditor.io.TextFileReader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxContext;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxGlobal;
import hl.productor.fxlib.FxLoader;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.FxTextures;
import hl.productor.fxlib.effects.AmaroFilter;
import hl.productor.fxlib.effects.BrannanFilter;
import hl.productor.fxlib.effects.EarlybirdFilter;
import hl.productor.fxlib.effects.Filter1977;
import hl.productor.fxlib.effects.Fx12Filter;
import hl.productor.fxlib.effects.Fx13Filter;
import hl.productor.fxlib.effects.Fx18Filter;
import hl.productor.fxlib.effects.Fx19Filter;
import hl.productor.fxlib.effects.Fx1Filter;
import hl.productor.fxlib.effects.Fx2001Filter;
import hl.productor.fxlib.effects.Fx2016Filter;
import hl.productor.fxlib.effects.Fx22Filter;
import hl.productor.fxlib.effects.Fx27Filter;
import hl.productor.fxlib.effects.Fx29Filter;
import hl.productor.fxlib.effects.Fx2Filter;
import hl.productor.fxlib.effects.Fx3Filter;
import hl.productor.fxlib.effects.Fx47Filter;
import hl.productor.fxlib.effects.Fx49Filter;
import hl.productor.fxlib.effects.Fx4Filter;
import hl.productor.fxlib.effects.Fx5Filter;
import hl.productor.fxlib.effects.GeorgiaFilter;
import hl.productor.fxlib.effects.HdrFilter;
import hl.productor.fxlib.effects.HefeFilter;
import hl.productor.fxlib.effects.HudsonFilter;
import hl.productor.fxlib.effects.JapanStyleFilter;
import hl.productor.fxlib.effects.LomoFilter;
import hl.productor.fxlib.effects.LookupFilter;
import hl.productor.fxlib.effects.LordKevinFilter;
import hl.productor.fxlib.effects.MonochromeFilter;
import hl.productor.fxlib.effects.NashvilleFilter;
import hl.productor.fxlib.effects.NoneFilter;
import hl.productor.fxlib.effects.OldPhotoFilter;
import hl.productor.fxlib.effects.PinkFilter;
import hl.productor.fxlib.effects.PolaroidFilter;
import hl.productor.fxlib.effects.RawShaderFilter;
import hl.productor.fxlib.effects.RechoFilter;
import hl.productor.fxlib.effects.RiseFilter;
import hl.productor.fxlib.effects.SaharaFilter;
import hl.productor.fxlib.effects.SepiaFilter;
import hl.productor.fxlib.effects.SierraFilter;
import hl.productor.fxlib.effects.SketchFilter;
import hl.productor.fxlib.effects.StandardEmbossFilter;
import hl.productor.fxlib.effects.SutroFilter;
import hl.productor.fxlib.effects.ToasterFilter;
import hl.productor.fxlib.effects.ToneCurveFilter;
import hl.productor.fxlib.effects.Transition2003;
import hl.productor.fxlib.effects.Transition2012;
import hl.productor.fxlib.effects.Transition2014;
import hl.productor.fxlib.effects.Transition2015;
import hl.productor.fxlib.effects.ValenciaFilter;
import hl.productor.fxlib.effects.VignetteFilter;
import hl.productor.fxlib.effects.WaldenFilter;
import hl.productor.fxlib.effects.XproIIFilter;
import hl.productor.player.PreviewPlayer;
import hl.productor.u3d.U3dEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.FxTitleEntity.Filter;
import org.xvideo.videoeditor.database.FxTitleEntity.Move;
import org.xvideo.videoeditor.database.FxTitleEntity.Trans;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Every member is static, so all callers share one set of cached effects, caches and preview
 * dimensions for the whole process.
 */
public class EditorSetup {

    /**
     * Preview size in pixels, written by setPreviewSize and also by getFx, which copies
     * PreviewPlayer's surface size here when either value is below 1. getU3dFx and
     * getSubtitleFxAspect derive their aspect bucket from these values, and applyFxSound falls
     * back to previewWidth when the application screen width is 0.
     */
    public static int previewWidth ;
    public static int previewHeight ;

    // 无
    static NoneFilter fxEffect0 = null;
    /**
     * Each fxEffectN field holds the single instance that getFx returns for effect id N. It is
     * built on the first request and reused until releaseAll sets the field back to null.
     */
    static Fx2Filter fxEffect2 = null;
    static Fx3Filter fxEffect3 = null;
    static Fx1Filter fxEffect1 = null;

    /**
     * Fx4Filter, like Fx5Filter, Fx22Filter, Fx47Filter and Fx2016Filter, is constructed with the
     * preview width and height, so the size in force at first request is the one passed to its
     * constructor.
     */
    static Fx4Filter fxEffect4 = null;

    static Fx5Filter fxEffect5 = null;

    static Fx2016Filter fxEffect2016 = null;

    static Fx47Filter fxEffect47 = null;

    // Sepia
    static SepiaFilter fxEffect6 = null;
    static SketchFilter fxEffect7 = null;
    static GeorgiaFilter fxEffect8 = null;
    static SaharaFilter fxEffect9 = null;
    static PolaroidFilter fxEffect10 = null;
    static RechoFilter fxEffect11 = null;
    static Fx12Filter fxEffect12 = null;
    static Fx13Filter fxEffect13 = null;
    static MonochromeFilter fxEffect14 = null;
    static LookupFilter fxEffect15 = null;
    static VignetteFilter fxEffect16 = null;
    static ToneCurveFilter fxEffect17 = null;
    static Fx18Filter fxEffect18 = null;
    static Fx19Filter fxEffect19 = null;
    static Fx22Filter fxEffect22 = null;

    static NashvilleFilter fxEffect30 = null;

    static LordKevinFilter fxEffect31 = null;
    static Filter1977 fxEffect32 = null;
    static XproIIFilter fxEffect33 = null;
    // Walden
    static WaldenFilter fxEffect34 = null;
    // Lomo
    static LomoFilter fxEffect35 = null;
    // Valencia
    static ValenciaFilter fxEffect36 = null;
    // Amaro
    static AmaroFilter fxEffect37 = null;
    static HudsonFilter fxEffect38 = null;
    static RiseFilter fxEffect39 = null;
    // sierra
    static SierraFilter fxEffect40 = null;
    //brannan
    static BrannanFilter fxEffect41 = null;
    //earlybird
    static EarlybirdFilter fxEffect42 = null;
    //sutro
    static SutroFilter fxEffect43 = null;
    static ToasterFilter fxEffect44 = null;
    // Hefe
    static HefeFilter fxEffect45 = null;
    static PinkFilter fxEffect23 = null;

    static Fx49Filter fxEffect49 = null;
    static JapanStyleFilter fxEffect24 = null;

    static OldPhotoFilter fxEffect25 = null;

    /**
     * Separate Fx5Filter instance used only for id 21, while ids 5, 20 and 48 share fxEffect5.
     * Settings applied to one of these objects therefore do not reach the other.
     */
    static Fx5Filter fxEffect21 = null;

    static StandardEmbossFilter fxEffect26 = null;

    static Fx27Filter fxEffect27 = null;

    static HdrFilter fxEffect28 = null;
    static Fx29Filter fxEffect29 = null;

    static RawShaderFilter fxEffectSpare1 = null;
    static RawShaderFilter fxEffectSpare2 = null;

    /**
     * The RawShaderFilter fields are filled by fxLoader.load from raw resources inside getFx, not
     * by calling constructors.
     */
    static RawShaderFilter fxEffect1001 = null;
    static RawShaderFilter fxEffect1002 = null;
    static RawShaderFilter fxEffect1003 = null;
    static RawShaderFilter fxEffect1004 = null;
    static RawShaderFilter fxEffect1005 = null;
    static RawShaderFilter fxEffect1006 = null;
    static Fx2001Filter fxEffect2001 = null;
    static RawShaderFilter fxEffect2002 = null;
    static Transition2003 fxEffect2003 = null;
    static RawShaderFilter fxEffect2004 = null;
    static RawShaderFilter fxEffect2005 = null;
    static RawShaderFilter fxEffect2006 = null;
    // zoomin
    static RawShaderFilter fxEffect2007 = null;
    // flash
    static RawShaderFilter fxEffect2008 = null;
    // slide
    static RawShaderFilter fxEffect2009 = null;
    // dissolve
    static RawShaderFilter fxEffect2010 = null;
    // flash black
    static RawShaderFilter fxEffect2011 = null;
    static Transition2012 fxEffect2012 = null;
    static Transition2014 fxEffect2014 = null;
    static Transition2015 fxEffect2015 = null;

    // 特技地图缓存,key为特技路径
    static HashMap<String, U3dEffect> u3dFxCache = null;
    // 字幕特技地图缓存,key为特技路径
    static HashMap<String, U3dEffect> subtitleFxCache = null;
    // 从raw资源加载特技
    static FxLoader fxLoader = null;

    /**
     * 释放特技内存
     */
    public static void releaseAll() {
        // Only the size-dependent filters (fxEffect4, 5, 21, 22, 47 and 2016) get release() before
        // their references are dropped. Every other field is just set to null, and the next getFx
        // call for that id constructs or loads a fresh object. fxLoader is not touched, so the same
        // loader keeps serving later sessions.
        LogUtil.info("FxManager", "FxManager.initEnvir~");
        fxEffect0 = null;
        fxEffect2 = null;
        fxEffect3 = null;
        fxEffect1 = null;
        if (fxEffect4 != null) {
            fxEffect4.release();
        }
        fxEffect4 = null;

        if (fxEffect5 != null) {
            fxEffect5.release();
        }
        fxEffect5 = null;

        if (fxEffect2016 != null) {
            fxEffect2016.release();
        }
        fxEffect2016 = null;

        if (fxEffect47 != null) {
            fxEffect47.release();
        }
        fxEffect47 = null;

        if (fxEffect22 != null) {
            fxEffect22.release();
        }
        fxEffect22 = null;
        fxEffect6 = null;
        fxEffect7 = null;
        fxEffect8 = null;
        fxEffect9 = null;
        fxEffect10 = null;
        fxEffect11 = null;
        fxEffect12 = null;
        fxEffect13 = null;
        fxEffect14 = null;
        fxEffect16 = null;
        fxEffect15 = null;
        fxEffect17 = null;
        fxEffect18 = null;
        fxEffect19 = null;
        fxEffect23 = null;
        fxEffect24 = null;

        fxEffect25 = null;

        fxEffect26 = null;
        fxEffect27 = null;
        fxEffect28 = null;
        fxEffect29 = null;
        if (fxEffect21 != null) {
            fxEffect21.release();
        }
        fxEffect21 = null;
        fxEffect30 = null;
        fxEffect1001 = null;
        fxEffect1002 = null;
        fxEffect31 = null;
        fxEffect32 = null;
        fxEffect33 = null;
        fxEffect34 = null;
        fxEffect35 = null;
        fxEffect36 = null;
        fxEffect37 = null;
        fxEffect38 = null;
        fxEffect39 = null;
        fxEffect40 = null;
        fxEffect41 = null;
        fxEffect42 = null;
        fxEffect43 = null;
        fxEffect44 = null;
        fxEffect45 = null;

        fxEffect1003 = null;
        fxEffect1004 = null;
        fxEffect1005 = null;
        fxEffect1006 = null;
        fxEffect2001 = null;
        fxEffect2002 = null;
        fxEffect2003 = null;
        fxEffect2004 = null;
        fxEffect2005 = null;
        fxEffect2006 = null;
        fxEffect2007 = null;
        fxEffect2008 = null;
        fxEffect2009 = null;
        fxEffect2010 = null;
        fxEffect2011 = null;
        fxEffect2012 = null;
        fxEffect2014 = null;
        fxEffect2015 = null;

        fxEffectSpare1 = null;
        fxEffectSpare2 = null;

        fxEffect49 = null;
    }

    /**
     * 初始化环境
     */
    public static void init() {
        LogUtil.info("ClearVideoPath", "FxManager.init");
        // The order matters: cached effect objects are dropped first, then FxRender, FxTextures
        // and FxContext are reset, and last the U3D and subtitle caches are released and emptied.
        // This way no filter cached in the static fields carries over into the reset render state.
        releaseAll();
        FxRender.reset();
        FxTextures.reset();

        FxContext.reset();
        clearU3dFx();
        clearSubtitleFxAll();
    }

    /**
     * 设置预览界面宽高
     */
    public static void setPreviewSize(int width, int height) {
        // Stores the size and pushes it to the static setSize of Fx5Filter, Fx2016Filter and
        // Fx47Filter. Fx4Filter and Fx22Filter get a size only through their constructors in
        // getFx, so they take whatever size is in force when first built.
        previewWidth = width;
        previewHeight = height;

        Fx5Filter.setSize(previewWidth, previewHeight);

        Fx2016Filter.setSize(previewWidth, previewHeight);
        Fx47Filter.setSize(previewWidth, previewHeight);
    }

    /**
     * Returns null when the path is null, empty or not an existing file. Otherwise it returns the
     * cached effect for the path, building it with U3dEffect.create and effect mode 0 on the first
     * request. Effects are keyed by path alone, so each path has one shared instance whose aspect
     * follows the current preview size.
     */
    public static U3dEffect getU3dFx(String effectPath) {
        U3dEffect effect = null;
        if (effectPath != null && effectPath.length() > 0
                && FileUtil.exists(effectPath)) {
            if (u3dFxCache == null) {
                u3dFxCache = new HashMap<String, U3dEffect>();
            }
            // Snaps the preview ratio to one of five fixed ratios. For 720x1280 the ratio is
            // 0.5625, below 0.642857, so it gives 0.5625. 1080x1080 gives 1.0, which falls within
            // the 0.9 to 1.111 band and yields 1.0. 1920x1080 gives 1.777, above 1.5556, so it
            // gives 1.7778. If both sizes are 0 the float division yields NaN, every comparison is
            // false, and the else branch picks 1.7777778.
            float aspect = previewWidth * 1.0f / previewHeight;
            if (aspect < 0.64285714f) {
                aspect = 0.5625f;
            } else if (aspect < 0.90000000f) {
                aspect = 0.75f;
            } else if (aspect <= 1.1111111111f) {
                aspect = 1.0f;
            } else if (aspect <= 1.5555555556f) {
                aspect = 1.3333333333f;
            } else{
                aspect = 1.7777777778f;
            }
            // On a cache hit the existing effect's aspect is changed in place instead of
            // rebuilding it, so every holder of that object sees the new aspect once the preview
            // size changes.
            if (u3dFxCache.containsKey(effectPath)) {
                effect = u3dFxCache.get(effectPath);
                if (effect != null && effect.getAspect() != aspect) {
                    LogUtil.warn("xxw", "xxw getFxFromU3dPath() aspect: "
                            + aspect + " | " + effect.getAspect());
                    effect.setAspect(aspect);
                }

            } else {
                // Whatever create returns is stored under the path. A later call then finds the
                // key and returns that stored value without calling create again until clearU3dFx
                // empties the cache.
                effect = U3dEffect.create(effectPath, aspect, 0);
                if (u3dFxCache != null) {
                    u3dFxCache.put(effectPath, effect);
                }
            }
        }

        return effect;
    }

    public static void clearU3dFx() {
        if (u3dFxCache != null) {
            try {
                // Releases every cached effect and then empties the map. If one release throws,
                // the loop stops there and the remaining entries are not released, but the map is
                // still cleared below.
                Iterator<Map.Entry<String, U3dEffect>> entries = u3dFxCache
                        .entrySet().iterator();
                Map.Entry<String, U3dEffect> entry = null;
                while (entries.hasNext()) {
                    entry = entries.next();
                    entry.getValue().release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            u3dFxCache.clear();
            System.gc();
        }
    }

    /**
     * 获取字幕资源
     */
    public static U3dEffect getSubtitleFxAspect(String effectPath, int effectMode) {
        // Works like getU3dFx, including the same five-bucket aspect snapping, but uses
        // subtitleFxCache and passes the caller's effectMode to U3dEffect.create. The mode only
        // matters the first time a path is seen: a later call with a different mode returns the
        // already cached object.
        U3dEffect effect = null;
        if (effectPath != null && effectPath.length() > 0
                && FileUtil.exists(effectPath)) {
            if (subtitleFxCache == null) {
                subtitleFxCache = new HashMap<String, U3dEffect>();
            }
            float aspect = previewWidth * 1.0f / previewHeight;
            if (aspect < 0.64285714f) {
                aspect = 0.5625f;
            } else if (aspect < 0.90000000f) {
                aspect = 0.75f;
            } else if (aspect <= 1.1111111111f) {
                aspect = 1.0f;
            } else if (aspect <= 1.5555555556f) {
                aspect = 1.3333333333f;
            } else{
                aspect = 1.7777777778f;
            }
            if (subtitleFxCache.containsKey(effectPath)) {
                effect = subtitleFxCache.get(effectPath);
                if (effect != null && effect.getAspect() != aspect) {
                    LogUtil.warn("xxw", "xxw getSubtitleFxAspectFromU3dPath() aspect: "
                            + aspect + " | " + effect.getAspect());
                    effect.setAspect(aspect);
                }

            } else {
                if (subtitleFxCache != null) {
                    // A null placeholder is stored under the path before creation and then
                    // replaced by the created effect. If create throws, the key keeps its null
                    // value, and later lookups return null from the cache.
                    subtitleFxCache.put(effectPath, null);
                    effect = U3dEffect.create(effectPath, aspect, effectMode);
                    subtitleFxCache.put(effectPath, effect);
                }
            }
        }

        return effect;
    }

    /**
     * Same cache as getSubtitleFxAspect, but creates the effect without an aspect and never
     * adjusts it. Because the two methods share subtitleFxCache, an entry built by either one is
     * returned as-is by the other.
     */
    public static U3dEffect getSubtitleFx(String effectPath, int effectMode) {
        U3dEffect effect = null;
        if (effectPath != null && effectPath.length() > 0
                && FileUtil.exists(effectPath)) {
            if (subtitleFxCache == null) {
                subtitleFxCache = new HashMap<String, U3dEffect>();
            }
            if (subtitleFxCache.containsKey(effectPath)) {
                effect = subtitleFxCache.get(effectPath);
            } else {
                if (subtitleFxCache != null) {
                    subtitleFxCache.put(effectPath, null);
                    effect = U3dEffect.create(effectPath, effectMode);
                    subtitleFxCache.put(effectPath, effect);
                }
            }
        }

        return effect;
    }

    /**
     * 清理字幕资源
     * @param effectPath 特技路径
     */
    public static void clearSubtitleFx(String effectPath) {
        // The entry is removed before release is called. When the stored value is a null
        // placeholder, the release call throws and is caught, but by then the key is already gone.
        // A path that is not cached leaves the map unchanged.
        if (subtitleFxCache != null) {
            try {
                if (subtitleFxCache.containsKey(effectPath)) {
                    U3dEffect effect = subtitleFxCache.get(effectPath);
                    subtitleFxCache.remove(effectPath);
                    effect.release();
                    LogUtil.debug("xxw", "xxw clearSubtitleFxFromU3dPath :=== effectPath:" + effectPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearSubtitleFxAll() {
        if (subtitleFxCache != null) {
            try {
                // Unlike clearU3dFx, this checks each value for null because subtitle entries may
                // be null placeholders. After the loop the map is cleared even if a release threw
                // part way through.
                Iterator<Map.Entry<String, U3dEffect>> entries = subtitleFxCache
                        .entrySet().iterator();
                Map.Entry<String, U3dEffect> entry = null;
                while (entries.hasNext()) {
                    entry = entries.next();
                    if (entry != null) {
                        U3dEffect effect = entry.getValue();
                        if (effect != null) {
                            effect.release();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            subtitleFxCache.clear();
            System.gc();
        }
    }

    /**
     * 生成特技
     * @param context
     * @param effectId 内部ID
     * @return 对应的特技，未知ID时返回无特技
     */
    public static FxEffect getFx(Context context, int effectId) {
        // The result starts as the current fxEffect0. An id with no case therefore returns the
        // NoneFilter instance, or null if id 0 has not been requested since the last releaseAll.
        // Each listed id builds its object once and returns the same instance on later calls.
        FxEffect fx = fxEffect0;
        if (fxLoader == null) {
            // Created on the first getFx call and then kept for the rest of the process, since
            // releaseAll does not reset it.
            fxLoader = new FxLoader();
        }
        switch (effectId) {
            case 0:
                if (fxEffect0 == null) {
                    fxEffect0 = new NoneFilter();
                }
                fx = fxEffect0;
                break;
            case 1:
                if (fxEffect1 == null) {
                    fxEffect1 = new Fx1Filter();
                }
                fx = fxEffect1;
                break;
            case 2:
                if (fxEffect2 == null) {
                    fxEffect2 = new Fx2Filter();
                }
                fx = fxEffect2;
                break;
            case 3:
                if (fxEffect3 == null) {
                    fxEffect3 = new Fx3Filter();
                }
                fx = fxEffect3;
                break;
            case 4:
                if (fxEffect4 == null) {
                    // A missing preview size is replaced by PreviewPlayer's surface size. The
                    // replacement is written back into the static fields, so later aspect
                    // calculations in getU3dFx also use it.
                    if (previewWidth < 1 || previewHeight < 1) {
                        previewWidth = PreviewPlayer.surfaceWidth;
                        previewHeight = PreviewPlayer.surfaceHeight;
                    }
                    fxEffect4 = new Fx4Filter(previewWidth, previewHeight);
                }
                fx = fxEffect4;
                break;
            case 5:
            // Ids 5, 20 and 48 all map to the one fxEffect5 instance. They differ only in how
            // getFxSortIndex orders them (4, 3 and 5).
            case 20:
            case 48:
                if (fxEffect5 == null) {
                    if (previewWidth < 1 || previewHeight < 1) {
                        previewWidth = PreviewPlayer.surfaceWidth;
                        previewHeight = PreviewPlayer.surfaceHeight;
                    }
                    fxEffect5 = new Fx5Filter(previewWidth, previewHeight);
                }
                fx = fxEffect5;
                break;
            case 6:
                if (fxEffect6 == null) {
                    fxEffect6 = new SepiaFilter();
                }
                fx = fxEffect6;
                break;
            case 7:
                if (fxEffect7 == null) {
                    fxEffect7 = new SketchFilter();
                }
                fx = fxEffect7;
                break;
            case 8:
                if (fxEffect8 == null) {
                    fxEffect8 = new GeorgiaFilter();
                }
                fx = fxEffect8;
                break;
            case 9:
                if (fxEffect9 == null) {
                    fxEffect9 = new SaharaFilter();
                }
                fx = fxEffect9;
                break;
            case 10:
                if (fxEffect10 == null) {
                    fxEffect10 = new PolaroidFilter();
                }
                fx = fxEffect10;
                break;
            case 11:
                if (fxEffect11 == null) {
                    fxEffect11 = new RechoFilter();
                }
                fx = fxEffect11;
                break;
            case 12:
                if (fxEffect12 == null) {
                    fxEffect12 = new Fx12Filter();
                }
                fx = fxEffect12;
                break;
            case 13:
                if (fxEffect13 == null) {
                    fxEffect13 = new Fx13Filter();
                }
                fx = fxEffect13;
                break;
            case 14:
                if (fxEffect14 == null) {
                    fxEffect14 = new MonochromeFilter();
                }
                fx = fxEffect14;
                break;
            case 15:
                if (fxEffect15 == null) {
                    fxEffect15 = new LookupFilter();
                }
                fx = fxEffect15;
                break;
            case 16:
                if (fxEffect16 == null) {
                    fxEffect16 = new VignetteFilter();
                }
                fx = fxEffect16;
                break;
            case 17:
                if (fxEffect17 == null) {
                    fxEffect17 = new ToneCurveFilter();
                }
                fx = fxEffect17;
                break;
            case 18:
                if (fxEffect18 == null) {
                    fxEffect18 = new Fx18Filter();
                }
                fx = fxEffect18;
                break;
            case 19:
                if (fxEffect19 == null) {
                    fxEffect19 = new Fx19Filter();
                }
                fx = fxEffect19;
                break;
            case 21:
                if (fxEffect21 == null) {
                    if (previewWidth < 1 || previewHeight < 1) {
                        previewWidth = PreviewPlayer.surfaceWidth;
                        previewHeight = PreviewPlayer.surfaceHeight;
                    }
                    fxEffect21 = new Fx5Filter(previewWidth, previewHeight);
                }
                fx = fxEffect21;
                break;
            case 22:
                if (fxEffect22 == null) {
                    if (previewWidth < 1 || previewHeight < 1) {
                        previewWidth = PreviewPlayer.surfaceWidth;
                        previewHeight = PreviewPlayer.surfaceHeight;
                    }
                    fxEffect22 = new Fx22Filter(previewWidth, previewHeight);
                }
                fx = fxEffect22;
                break;
            case 23:
                if (fxEffect23 == null) {
                    fxEffect23 = new PinkFilter();
                }
                fx = fxEffect23;
                break;
            case 24:
                if (fxEffect24 == null) {
                    fxEffect24 = new JapanStyleFilter();
                }
                fx = fxEffect24;
                break;
            case 25:
                if (fxEffect25 == null) {
                    fxEffect25 = new OldPhotoFilter();
                }
                fx = fxEffect25;
                break;
            case 26:
                if (fxEffect26 == null) {
                    fxEffect26 = new StandardEmbossFilter();
                }
                fx = fxEffect26;
                break;
            case 27:
                if (fxEffect27 == null) {
                    fxEffect27 = new Fx27Filter();
                }
                fx = fxEffect27;
                break;
            case 28:
                if (fxEffect28 == null) {
                    fxEffect28 = new HdrFilter();
                }
                fx = fxEffect28;
                break;
            case 29:
                if (fxEffect29 == null) {
                    fxEffect29 = new Fx29Filter();
                }
                fx = fxEffect29;
                break;
            case 30:
                if (fxEffect30 == null) {
                    fxEffect30 = new NashvilleFilter();
                }
                fx = fxEffect30;
                break;
            case 31:
                if (fxEffect31 == null) {
                    fxEffect31 = new LordKevinFilter();
                }
                fx = fxEffect31;
                break;
            case 32:
                if (fxEffect32 == null) {
                    fxEffect32 = new Filter1977();
                }
                fx = fxEffect32;
                break;
            case 33:
                if (fxEffect33 == null) {
                    fxEffect33 = new XproIIFilter();
                }
                fx = fxEffect33;
                break;
            case 34:
                if (fxEffect34 == null) {
                    fxEffect34 = new WaldenFilter();
                }
                fx = fxEffect34;
                break;
            case 35:
                if (fxEffect35 == null) {
                    fxEffect35 = new LomoFilter();
                }
                fx = fxEffect35;
                break;
            case 36:
                if (fxEffect36 == null) {
                    fxEffect36 = new ValenciaFilter();
                }
                fx = fxEffect36;
                break;
            case 37:
                if (fxEffect37 == null) {
                    fxEffect37 = new AmaroFilter();
                }
                fx = fxEffect37;
                break;
            case 38:
                if (fxEffect38 == null) {
                    fxEffect38 = new HudsonFilter();
                }
                fx = fxEffect38;
                break;
            case 39:
                if (fxEffect39 == null) {
                    fxEffect39 = new RiseFilter();
                }
                fx = fxEffect39;
                break;
            case 40:
                if (fxEffect40 == null) {
                    fxEffect40 = new SierraFilter();
                }
                fx = fxEffect40;
                break;
            case 41:
                if (fxEffect41 == null) {
                    fxEffect41 = new BrannanFilter();
                }
                fx = fxEffect41;
                break;
            case 42:
                if (fxEffect42 == null) {
                    fxEffect42 = new EarlybirdFilter();
                }
                fx = fxEffect42;
                break;
            case 43:
                if (fxEffect43 == null) {
                    fxEffect43 = new SutroFilter();
                }
                fx = fxEffect43;
                break;
            case 44:
                if (fxEffect44 == null) {
                    fxEffect44 = new ToasterFilter();
                }
                fx = fxEffect44;
                break;
            case 45:
                if (fxEffect45 == null) {
                    fxEffect45 = new HefeFilter();
                }
                fx = fxEffect45;
                break;
            case 47:
                if (fxEffect47 == null) {
                    if (previewWidth < 1 || previewHeight < 1) {
                        previewWidth = PreviewPlayer.surfaceWidth;
                        previewHeight = PreviewPlayer.surfaceHeight;
                    }
                    fxEffect47 = new Fx47Filter(previewWidth, previewHeight);
                }
                fx = fxEffect47;
                break;
            case 49:
                if (fxEffect49 == null) {
                    fxEffect49 = new Fx49Filter();
                }
                fx = fxEffect49;
                break;
            case 1001:
                if (fxEffect1001 == null) {
                    fxEffect1001 = fxLoader.load(context,
                            R.raw.georgia);
                }
                fx = fxEffect1001;
                break;
            case 1002:
                if (fxEffect1002 == null) {
                    fxEffect1002 = fxLoader.load(
                            context, R.raw.polaroid);
                }
                fx = fxEffect1002;
                break;
            case 1003:
                if (fxEffect1003 == null) {
                    fxEffect1003 = fxLoader.load(context,
                            R.raw.retro);
                }
                fx = fxEffect1003;
                break;
            case 1004:
                if (fxEffect1004 == null) {
                    fxEffect1004 = fxLoader.load(context,
                            R.raw.sepia);
                }
                fx = fxEffect1004;
                break;
            case 1005:
                if (fxEffect1005 == null) {
                    fxEffect1005 = fxLoader.load(context,
                            R.raw.sketch);
                }
                fx = fxEffect1005;
                break;
            case 1006:
                if (fxEffect1006 == null) {
                    fxEffect1006 = fxLoader.load(context,
                            R.raw.sahara);
                }
                fx = fxEffect1006;
                break;
            case 2001:
                if (fxEffect2001 == null) {
                    fxEffect2001 = new Fx2001Filter();
                }
                fx = fxEffect2001;
                break;
            case 2002:
                if (fxEffect2002 == null) {
                    fxEffect2002 = fxLoader.load(context,
                            R.raw.billboard);
                }
                fx = fxEffect2002;
                break;
            case 2003:
                if (fxEffect2003 == null) {
                    fxEffect2003 = new Transition2003();
                }
                fx = fxEffect2003;
                break;
            case 2004:
                if (fxEffect2004 == null) {
                    fxEffect2004 = fxLoader.load(context,
                            R.raw.shanbai);
                }
                fx = fxEffect2004;
                break;
            case 2005:
                // Ids 2004 and 2005 load the same raw resource but into separate fields, so each
                // id gets its own filter object. Ids 2008 and 2011 below follow the same pattern.
                if (fxEffect2005 == null) {
                    fxEffect2005 = fxLoader.load(context,
                            R.raw.shanbai);
                }
                fx = fxEffect2005;
                break;
            case 2006:
                if (fxEffect2006 == null) {
                    fxEffect2006 = fxLoader.load(context,
                            R.raw.slidelr);
                }
                fx = fxEffect2006;
                break;
            case 2007:
                if (fxEffect2007 == null) {
                    fxEffect2007 = fxLoader.load(context,
                            R.raw.zoomin);
                }
                fx = fxEffect2007;
                break;
            case 2008:
                if (fxEffect2008 == null) {
                    fxEffect2008 = fxLoader.load(context,
                            R.raw.flashblack);
                }
                fx = fxEffect2008;
                break;
            case 2009:
                if (fxEffect2009 == null) {
                    fxEffect2009 = fxLoader.load(context,
                            R.raw.sliderl);
                }
                fx = fxEffect2009;
                break;
            case 2010:
                if (fxEffect2010 == null) {
                    fxEffect2010 = fxLoader.load(context,
                            R.raw.dissolve);
                }
                fx = fxEffect2010;
                break;
            case 2011:
                if (fxEffect2011 == null) {
                    fxEffect2011 = fxLoader.load(context,
                            R.raw.flashblack);
                }
                fx = fxEffect2011;
                break;
            case 2012:
                if (fxEffect2012 == null) {
                    fxEffect2012 = new Transition2012();
                }
                fx = fxEffect2012;
                break;
            case 2013:
                // Id 2013 has no field of its own and returns the same Transition2003 object as id
                // 2003.
                if (fxEffect2003 == null) {
                    fxEffect2003 = new Transition2003();
                }
                fx = fxEffect2003;
                break;
            case 2014:
                if (fxEffect2014 == null) {
                    fxEffect2014 = new Transition2014();
                }
                fx = fxEffect2014;
                break;
            case 2015:
                if (fxEffect2015 == null) {
                    fxEffect2015 = new Transition2015();
                }
                fx = fxEffect2015;
                break;
            case 2016:
                if (fxEffect2016 == null) {
                    if (previewWidth < 1 || previewHeight < 1) {
                        previewWidth = PreviewPlayer.surfaceWidth;
                        previewHeight = PreviewPlayer.surfaceHeight;
                    }
                    fxEffect2016 = new Fx2016Filter(previewWidth, previewHeight);
                }
                fx = fxEffect2016;
            // Case 2016 has no break and continues into default, which only breaks, so fx still
            // holds fxEffect2016.
            default:
                break;
        }
        return fx;
    }

    public static int getFxSortIndex(int fxId) {
        // Returns a grouping key for sorting effects, with 1 for ids not listed. Plain colour
        // filters and raw-shader filters get 0, so they sort ahead of the default group. The
        // size-dependent ids get their own keys 3 to 11; for example, id 20 gets 3 and id 5 gets
        // 4, even though both use fxEffect5.
        int sortIdx = 1;
        switch (fxId) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                sortIdx = 0;
                break;
            case 4:
                sortIdx = 7;
                break;
            case 20:
                sortIdx = 3;
                break;
            case 5:
                sortIdx = 4;
                break;
            case 48:
                sortIdx = 5;
                break;
            case 2016:
                sortIdx = 6;
                break;
            case 47:
                sortIdx = 8;
                break;
            case 22:
                sortIdx = 9;
                break;
            case 21:
                sortIdx = 11;
                break;
            case 46:
                sortIdx = 10;
                break;
            default:
                break;
        }
        return sortIdx;
    }

    /**
     * 转场序号转换为转场特技ID
     *
     * @param value 转场序号
     * @return 转场特技ID，没有对应时返回-1
     */
    public static int getTransitionFxId(int value) {
        // Maps transition positions to transition effect ids for getFx. It is the inverse of
        // getTransitionIndexOf over the same nine pairs, for example 19 maps to 2007 and 2007 maps
        // back to 19. Unlisted positions give -1, while the reverse method gives 0 for unlisted
        // ids.
        int ret = -1;
        switch (value) {
            case 1: // 溶解 2010
                ret = 2010;
                break;
            case 12:
                ret = 2003;
                break;
            case 15:
                ret = 2014;
                break;
            case 16:
                ret = 2015;
                break;
            case 17:
                ret = 2012;
                break;
            case 18:
                ret = 2009;
                break;
            case 19:
                ret = 2007;
                break;// 逐渐放大
            case 20:
                ret = 2005;
                break;
            case 21:
                ret = 2011;
                break;// 闪黑
        }
        return ret;
    }

    /**
     * 转场特技ID转换为转场序号
     *
     * @param curframeIndex 转场特技ID
     * @return 转场序号，没有对应时返回0
     */
    public static int getTransitionIndexOf(int curframeIndex) {
        // buildFxOrder calls this with 2007 to find position 19, the position it leaves out of
        // transition sequences.
        int transId = 0;
        switch (curframeIndex) {
            case 2003:
                transId = 12;
                break;
            case 2005:
                transId = 20;
                break;
            case 2007:
                transId = 19;
                break;
            case 2009:
                transId = 18;
                break;
            case 2010:
                transId = 1;
                break;
            case 2011:
                transId = 21;
                break;// 闪黑
            case 2012:
                transId = 17;
                break;
            case 2014:
                transId = 15;
                break;
            case 2015:
                transId = 16;
                break;
        }
        return transId;
    }

    /**
     * 特技列表位置转换为特技ID
     *
     * @param id 列表位置，从1开始
     * @return 特技ID，没有对应时返回-1
     */
    public static int getFxIdByIndex(int id) {
        // Positions 1 to 31 each map to one filter id, and any other position gives -1. The TYPE
        // property that getFxValue returns for a filter id is the position that maps to it: Sepia
        // id 6 has type 9, and position 9 returns 6.
        int ret = -1;
        switch (id) {
            case 1: // Toaster
                ret = 44;
                break;
            case 2: // Earlybird
                ret = 42;
                break;
            case 3: // Xproll
                ret = 33;
                break;
            case 4: // JapanStyle
                ret = 24;
                break;
            case 5: // ToneCurve
                ret = 17;
                break;
            case 6: // Brannan
                ret = 41;
                break;
            case 7: // Georgia
                ret = 8;
                break;
            case 8: // Sierra
                ret = 40;
                break;
            case 9: // Sepia
                ret = 6;
                break;
            case 10: // Valencia
                ret = 36;
                break;
            case 11: // lordkevin
                ret = 31;
                break;
            case 12: // Pink
                ret = 23;
                break;
            case 13: // Walden
                ret = 34;
                break;
            case 14: // Lomo
                ret = 35;
                break;
            case 15: // Polaroid
                ret = 10;
                break;
            case 16: // 1977
                ret = 32;
                break;
            case 17: // Hudson
                ret = 38;
                break;
            case 18: // Monochrome
                ret = 14;
                break;
            case 19: // Nashville
                ret = 30;
                break;
            case 20: // OldPhoto
                ret = 25;
                break;
            case 21: // Rise
                ret = 39;
                break;
            case 22: // Amaro
                ret = 37;
                break;
            case 23: // Sutro
                ret = 43;
                break;
            case 24: // Sahara
                ret = 9;
                break;
            case 25: // Hefe
                ret = 45;
                break;
            case 26: // Recho
                ret = 11;
                break;
            case 27: // HDR
                ret = 28;
                break;
            case 28: // Vignette
                ret = 16;
                break;
            case 29: // Lookup
                ret = 15;
                break;
            case 30: // Standard Emboss
                ret = 26;
                break;
            case 31: // Sketch
                ret = 7;
                break;

        }
        return ret;
    }

    public static List<EffectItem> getFxItems(Context context) {
        int idx;
        // 32 slots cover position 0 plus positions 1 to 31. Position 0 maps to -1, which
        // getFxValue treats like id 0, so the first item is always the "none" entry.
        int arr[] = new int[32];
        int arr2[] = new int[32];
        for (int i = 0; i < arr.length; i++) {
            idx = getFxIdByIndex(i);
            // Both lookups go through getFxInt, so only numeric properties can be read here. The
            // string event-name properties would fail to parse as integers.
            arr[i] = getFxInt(idx, EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID);
            arr2[i] = getFxInt(idx, EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID);
        }
        List<EffectItem> fxItems = new ArrayList<EffectItem>();
        for (int i = 0; i < arr.length; i++) {
            EffectItem fx = new EffectItem();
            // The item's id holds the drawable resource id of the icon, not the effect id. Callers
            // that need the effect id must derive it from the list position through
            // getFxIdByIndex.
            fx.id = arr[i];
            fx.name = context.getResources().getString(arr2[i]);
            fxItems.add(fx);
        }
        return fxItems;
    }

    public static final int EDITOR_FX_PROPRTY_INDEX_TYPE = 0;
    public static final int EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID = 1;
    public static final int EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID = 2;
    public static final int EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID = 3;
    public static final int EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID = 4;

    public static String getFxText(int index, int PROPRTY) {
        // getFxValue always returns a non-null value, defaulting to the string "0", so an unknown
        // id or property produces "0" here rather than the empty string.
        String ret = "";
        Object tmpa = getFxValue(index, PROPRTY);
        if (tmpa != null) {
            ret = tmpa.toString();
        }
        return ret;
    }

    public static Integer getFxInt(int id, int PROPRTY) {
        // Parses the property value as an integer. An unknown id or property yields 0 through the
        // "0" default. Requesting the click or output event property of a known filter throws
        // NumberFormatException, because those values are names, not numbers.
        return Integer.valueOf(getFxValue(id, PROPRTY).toString());
    }

    public static Object getFxValue(int id, int PROPRTY) {
        // Property table for the 31 list filters plus id 0 and id -1, which both mean "no effect".
        // Effect ids not listed here, such as 1 to 5, 12 or the transitions, give the default "0"
        // for every property. Resource ids come back as boxed Integers, and event ids come back as
        // Strings.
        Object value = "0";
        switch (id) {
            case 0: // NOFX
            case -1:
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_none;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_none;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_NONE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_NONE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 0;
                }
                break;
            case 6: // Sepia
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_sepia;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_sepia;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_SEPIA";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_SEPIA";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    // The TYPE value is the filter's position in the list from getFxIdByIndex.
                    // Keep the two tables in step when adding or moving a filter.
                    value = 9;
                }
                break;
            case 7: // Sketch
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_sketch1;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_sketch;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_SKETCH_1";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 31;
                }
                break;
            case 8: // Georgia
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_georgia;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_georgia;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_GEORGIA";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 7;
                }
                break;
            case 9: // Sahara
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_sahara;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_sahara;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_SAHARA";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_SAHARA";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 24;
                }
                break;
            case 10: // Polaroid
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_polaroid;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_polaroid;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_POLAROID";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_POLAROID";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 15;
                }
                break;
            case 11: // Recho
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_recho;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_recho;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_RECHO";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_RECHO";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 26;
                }
                break;
            case 14: // Monochrome
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_monochrome;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_monochrome;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_MONOCHROME";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 18;
                }
                break;
            case 15: // Lookup
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_lookup;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_lookup;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_LOOKUP";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 29;
                }
                break;
            case 16: // Vignette
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_vignette;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_vignette;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_VIGNETTE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 28;
                }
                break;
            case 17: // ToneCurve
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_tonecurve;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_tonecurve;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_TONECURVE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 5;
                }
                break;
            case 23: // Pink
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_pink;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_pink;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_PINK";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_PINK";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 12;
                }
                break;
            case 24: // JapanStyle
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_japanstyle;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_japanstyle;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_JAPANSTYLE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 4;
                }
                break;
            case 25: // OldPhoto
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_oldphoto;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_oldphoto;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_OLDPHOTO";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 20;
                }
                break;
            case 26: // Standard Emboss
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_standardemboss;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_standardemboss;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_STANDARDEMBOSS";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 30;
                }
                break;
            case 28: // HDR
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_hdr;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_hdr;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_HDR";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_HDR";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 27;
                }
                break;
            case 30: // NASHVILLE
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_nashville;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_nashville;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_NASHVILLE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 19;
                }
                break;
            case 31: // LordKevin
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_lordkevin;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_lordkevin;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_LORDKEVIN";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 11;
                }
                break;
            case 32: // 1977
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_1977;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_1977;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_1977";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_1977";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 16;
                }
                break;
            case 33: // XProII
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_xproii;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_xproii;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_XPROII";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_XPROII";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 3;
                }
                break;
            case 34: // Walden
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_walden;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_walden;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_WALDEN";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_WALDEN";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 13;
                }
                break;
            case 35: // Lomo
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_lomo;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_lomo;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_LOMO";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_LOMO";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 14;
                }
                break;
            case 36: // Valencia
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_valencia;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_valencia;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_VALENCIA";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 10;
                }
                break;
            case 37: // AMARO
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_amaro;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_amaro;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_AMARO";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_AMARO";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 22;
                }
                break;
            case 38: // Hudson
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_hudson;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_hudson;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_HUDSON";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_HUDSON";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 17;
                }
                break;
            case 39: // Rise
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_rise;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_rise;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_RISE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_RISE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 21;
                }
                break;
            case 40: // Sierra
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_sierra;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_sierra;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_SIERRA";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_SIERRA";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 8;
                }
                break;
            case 41: // Brannan
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_brannan;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_brannan;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_BRANNAN";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 6;
                }
                break;
            case 42: // Earlybird
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_earlybird;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_earlybird;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_EARLYBIRD";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 2;
                }
                break;
            case 43: // SUTRO
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_sutro;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_sutro;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_SUTRO";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_SUTRO";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 23;
                }
                break;
            case 44: // Toaster
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_toaster;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_toaster;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_TOASTER";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_TOASTER";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 1;
                }
                break;
            case 45: // hefe
                if (EDITOR_FX_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.fx_hefe;
                } else if (EDITOR_FX_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_hefe;
                } else if (EDITOR_FX_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_FX_HEFE";
                } else if (EDITOR_FX_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_FX_HEFE";
                } else if (EDITOR_FX_PROPRTY_INDEX_TYPE == PROPRTY) {
                    value = 25;
                }
                break;
            default:
                break;
        }
        return value;
    }

    public enum ValueSetMode {
        SET_ALL_AUTO_VALUES, // 全部为自动值返回
        SET_ALL_SELECT_VALUES, // 全部为被选值返回
        SET_ONE_SELECT_VALUES, // 只设置一个的固定值或者自动值返回的一个
        SET_ALL_NULL // 全部设置为空
    }

    /**
     * 滤镜类型
     */
    public enum FxType {
        FX_AUTO, // 滤镜特技随机
        TR_AUTO, // 转场特技随机
    }

    /**
     * Returns false as soon as value appears anywhere in ret, including unfilled slots, which
     * still hold 0. Callers never pass 0 as the value, so those zero slots cannot cause a false
     * match. The idx argument is not read.
     */
    private static boolean notContains(int idx, int value, int ret[]) {
        for (int i = 0; i < ret.length; i++) {
            if (value == ret[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 创建随机特技序列，整组打乱，剩余部分随机取不重复的值
     *
     * @param itemArrData        序列长度
     * @param fxType             FX_AUTO 代表滤镜特技随机，TR_AUTO 代表转场特技随机
     * @param isExceptThemeTrans true时转场序列中排除逐渐放大转场(2007)
     * @return 特技序列
     */
    public static int[] buildFxOrder(int itemArrData, FxType fxType, boolean isExceptThemeTrans) {
        // 999 acts as a "skip nothing" position: no list position reaches it, so without
        // isExceptThemeTrans every value from 1 to transitionCount is used. With the flag, the
        // length shrinks by one and position 19, the zoom-in transition, is left out.
        int tmpdel = 999;
        int maxLen = FxGlobal.transitionCount;
        if (isExceptThemeTrans) {
            maxLen = maxLen - 1;
            tmpdel = getTransitionIndexOf(2007);
        }
        int[] ret = new int[itemArrData];
        // Seeded with the current time, so two orders built at the same time value come out
        // identical.
        Random random = new Random(DateUtil.now());
        int isRandomGroup = 0, isRemainLen = 0;
        // 滤镜一组31个
        if (fxType == FxType.FX_AUTO) {
            // Filters are dealt in complete groups of positions 1 to 31. For itemArrData 70 that
            // gives 2 full groups filling slots 0 to 61, then a remainder of 8 slots picked
            // randomly below.
            isRandomGroup = itemArrData / 31;
            isRemainLen = itemArrData % 31;
            for (int m = 0; m < isRandomGroup; m++) {
                for (int k = 0; k < 31; k++) {
                    ret[m * 31 + k] = k + 1;
                }
            }
        } else if (fxType == FxType.TR_AUTO) {
            isRandomGroup = itemArrData / (maxLen);
            isRemainLen = itemArrData % (maxLen);
            for (int m = 0; m < isRandomGroup; m++) {
                for (int k = 0; k < maxLen; k++) {
                    // Positions at or above the excluded one are shifted up by one. If
                    // transitionCount were 21, maxLen would be 20 and each group would hold 1 to
                    // 18 followed by 20 and 21, with 19 missing.
                    if ((k + 1) >= tmpdel) {
                        ret[m * (maxLen) + k] = k + 2;
                    } else {
                        ret[m * (maxLen) + k] = k + 1;
                    }
                }
            }
        }
        if (fxType == FxType.FX_AUTO) {
            // Only the full-group prefix is shuffled. The remainder slots are still zero at this
            // point and get their own distinct draws next.
            ret = shuffle(ret, 31 * isRandomGroup);
        } else if (fxType == FxType.TR_AUTO) {
            ret = shuffle(ret, (maxLen) * isRandomGroup);
        }
        //剩余的数据也进行去重random
        if (isRemainLen != 0) {
            int[] tmpArr = new int[isRemainLen];
            int leftCurrLen = 0;
            int tmpRandRet = 0;
            // Draws until the remainder holds isRemainLen distinct non-zero values. For filters
            // the draws cover 1 to 30, and the remainder is at most 30. For transitions the
            // non-zero draws give maxLen minus 1 distinct values, and the remainder is at most
            // that. In both cases enough distinct values exist for the loop to finish.
            while (true) {
                if (fxType == FxType.FX_AUTO) {
                    tmpRandRet = random.nextInt(31);
                } else if (fxType == FxType.TR_AUTO) {
                    tmpRandRet = random.nextInt(maxLen);
                    // The draw is shifted past the excluded position in the same way as the full
                    // groups, so with tmpdel 19 a draw of 19 becomes 20.
                    if (tmpRandRet >= tmpdel) {
                        tmpRandRet = tmpRandRet + 1;
                    }
                }
                // Zero draws are thrown away. This also keeps 0 reserved as the empty-slot marker
                // that notContains relies on.
                if (tmpRandRet != 0) {
                    if (notContains(1, tmpRandRet, tmpArr)) {
                        tmpArr[leftCurrLen] = tmpRandRet;
                        leftCurrLen++;
                    }
                    if (leftCurrLen == isRemainLen) {
                        break;
                    }
                }
            }

            // The distinct remainder values are appended straight after the shuffled full groups,
            // so a value may repeat across the boundary but never inside the remainder.
            for (int k = 0; k < isRemainLen; k++) {
                if (fxType == FxType.FX_AUTO) {
                    ret[(isRandomGroup * 31) + k] = tmpArr[k];
                } else if (fxType == FxType.TR_AUTO) {
                    ret[(isRandomGroup * (maxLen)) + k] = tmpArr[k];
                }
            }
            for (int i = 0; i < ret.length; i++) {
                LogUtil.debug("getALLValuesAppear", "getALLValuesAppear" + ret[i]);
            }
        }
        return ret;
    }

    /**
     * Same scheme as buildFxOrder, but transitions are numbered 1 to allTransCount with no
     * exclusion, since the 999 threshold only matters for counts of 999 or more. For itemArrData 7
     * and allTransCount 3, slots 0 to 5 get 1, 2, 3 twice, shuffled together, and slot 6 gets a
     * random value from 1 or 2.
     */
    public static int[] buildThemeTransOrder(int itemArrData, int allTransCount) {
        int[] ret;
        int isRandomGroup, isRemainLen;
        if (allTransCount != 0) {
            ret = new int[itemArrData];
            // 整组个数
            isRandomGroup = itemArrData / (allTransCount);
            // 不足一组，剩余个数
            isRemainLen = itemArrData % (allTransCount);
            for (int m = 0; m < isRandomGroup; m++) {
                for (int k = 0; k < allTransCount; k++) {
                    // 排除指定特技id
                    if ((k + 1) >= 999) {
                        ret[m * (allTransCount) + k] = k + 2;
                    } else {
                        ret[m * (allTransCount) + k] = k + 1;
                    }
                }
            }
            ret = shuffle(ret, (allTransCount) * isRandomGroup);

            int[] tmpArr = null;
            if (isRemainLen != 0) {
                tmpArr = new int[isRemainLen];
                int leftCurrLen = 0;
                int tmpRandRet;
                Random random = new Random(DateUtil.now());
                while (true) {
                    // nextInt(allTransCount) never returns allTransCount itself, so the remainder
                    // slots only ever hold 1 to allTransCount minus 1.
                    tmpRandRet = random.nextInt(allTransCount);
                    // 排除指定特技id
                    if (tmpRandRet >= 999) {
                        tmpRandRet = tmpRandRet + 1;
                    }
                    if (tmpRandRet != 0) {
                        if (notContains(1, tmpRandRet, tmpArr)) {
                            tmpArr[leftCurrLen] = tmpRandRet;
                            leftCurrLen++;
                        }
                        if (leftCurrLen == isRemainLen) {
                            break;
                        }
                    }
                }
                for (int k = 0; k < isRemainLen; k++) {
                    ret[(isRandomGroup * (allTransCount)) + k] = tmpArr[k];
                }
                String itemInfoData = "";
                for (int i = 0; i < ret.length; i++) {
                    itemInfoData += ret[i] + ",";
                }
                LogUtil.debug("getALLValuesAppear", "getALLValuesThemeTrans：" + itemInfoData);
            }
        } else {
            // A zero count returns a one-element array holding 1, whatever itemArrData asked for,
            // so callers must not assume the result has itemArrData elements.
            ret = new int[1];
            ret[0] = 1;
        }
        return ret;
    }

    /**
     * 打乱数组的前allTransId个元素<br/>
     * [使用该方法必须保证从第一个位置到打乱的个数为有效数据]
     *
     * @param items      数组
     * @param allTransId 从第一个位置到打乱的个数
     * @return 打乱后的数组，items为null时返回null
     */
    private static int[] shuffle(int[] items, int allTransId) {
        // Swaps each of the first allTransId slots with a random slot in the same prefix, working
        // in place, and returns the same array object. With allTransId 0 nothing changes. A value
        // larger than the array length throws ArrayIndexOutOfBoundsException.
        if (items == null) {
            return null;
        }
        int len = allTransId;
        Random random = new Random(DateUtil.now());
        for (int i = 0; i < len; i++) {
            int index = random.nextInt(len);
            int temp = items[i];
            items[i] = items[index];
            items[index] = temp;
        }
        return items;
    }

    /**
     * 转场序号转换为旧转场ID
     *
     * @param id 转场序号
     * @return 旧转场ID，没有对应时返回-1
     */
    public static int getLegacyTransId(int id) {
        // Maps transition positions 0 to 10 onto the legacy ids 1 to 11 in a fixed permuted order;
        // for example, 4 becomes 8 and 8 becomes 5. Any other position gives -1.
        int transId = -1;
        switch (id) {
            case 0:
                transId = 1;
                break;
            case 1:
                transId = 2;
                break;
            case 2:
                transId = 3;
                break;
            case 3:
                transId = 4;
                break;
            case 4:
                transId = 8;
                break;
            case 5:
                transId = 7;
                break;
            case 6:
                transId = 11;
                break;
            case 7:
                transId = 10;
                break;
            case 8:
                transId = 5;
                break;
            case 9:
                transId = 6;
                break;
            case 10:
                transId = 9;
                break;
        }
        return transId;
    }

    /**
     * 按主题ID生成主题标题特技
     *
     * @param curThemeOriginId 主题ID
     * @param transPointIndex  序号
     * @param themePath        主题路径，ID小于30000时按内置主题重新设置
     * @param isAutoMovieSet   true时使用默认比例1:1并允许方形移动
     * @param tranGLTrans      true时新建实体，否则使用共享实例
     * @param photoWidth       图片宽
     * @param photoHeight      图片高
     * @return 主题标题特技
     */
    public static FxTitleEntity buildFxTitleEntity(int curThemeOriginId, int transPointIndex, String themePath,
                                                   boolean isAutoMovieSet, boolean tranGLTrans,
                                                   int photoWidth, int photoHeight) {
        // When tranGLTrans is false, the shared FxTitleEntity instance is reused and changed in
        // place, so earlier holders of it see these changes. When it is true, a new entity is
        // created and only the shared instance's trans value is copied into it.
        FxTitleEntity curFxTitleEntity;
        if (!tranGLTrans) {
            curFxTitleEntity = FxTitleEntity.getFxTitleEntityInstance();
        } else {
            curFxTitleEntity = new FxTitleEntity();
            curFxTitleEntity.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
        }
        // These fields are reset on every call because the shared instance may still carry values
        // from the previous theme.
        curFxTitleEntity.index = transPointIndex;
        curFxTitleEntity.foldSize = 0;
        curFxTitleEntity.musicConfig = null;
        curFxTitleEntity.themeFilePath = null;
        curFxTitleEntity.particleVS = "";
        curFxTitleEntity.particleFS = "";
        curFxTitleEntity.particleConfigPath = "";
        curFxTitleEntity.fxThemeId = curThemeOriginId;
        // Theme 0 clears move, trans and filter. Theme 1 is the fade theme with built-in music and
        // needs no config file. Every other id is handled by the default branch, which reads
        // config.json from a theme folder.
        switch (curThemeOriginId) {
            case 0: //无主题
                curFxTitleEntity.setMove(Move.NONE);
                curFxTitleEntity.setTrans(Trans.NONE);
                curFxTitleEntity.setFilter(Filter.NONE);
                break;
            case 1:
                if (isAutoMovieSet) {
                    curFxTitleEntity.setMove(Move.RANDOM);
                } else {
                    // Only in auto-movie mode may the random move use square shapes.
                    curFxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
                }
                curFxTitleEntity.fxThemeId = 1;
                curFxTitleEntity.setTrans(Trans.FADE);
                curFxTitleEntity.setFilter(Filter.NONE);
                curFxTitleEntity.musicConfig = "music_new_york_love.aac";
                break;
            default:
                String assetsPathPrefix = PathConfig.getThemeDir();
                curFxTitleEntity.setMove(Move.RANDOM_NOT_SQUARE);
                curFxTitleEntity.setFilter(Filter.NONE);
                // Ids from 30000 up use the themePath given by the caller. Ids 2 to 10 replace it
                // with a folder under PathConfig.getThemeDir.
                if (curThemeOriginId >= 30000) {
                    curFxTitleEntity.setTrans(Trans.SHANBAI);
                } else {
                    switch (curThemeOriginId) {
                        case 2:
                            themePath = assetsPathPrefix + "strawberry/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 3:
                            themePath = assetsPathPrefix + "nature/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 4:
                            themePath = assetsPathPrefix + "bearlove/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 5:
                            themePath = assetsPathPrefix + "purelove/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 6:
                            themePath = assetsPathPrefix + "baby/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 7:
                            themePath = assetsPathPrefix + "birthday/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 8:
                            themePath = assetsPathPrefix + "declare/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 9:
                            themePath = assetsPathPrefix + "cinema/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        case 10:
                            themePath = assetsPathPrefix + "starrysky/";
                            curFxTitleEntity.setTrans(Trans.SHANBAI);
                            break;
                        default:
                            // Any other id below 30000, negative ids included, is turned into "no
                            // theme" and returned before any file is read.
                            curThemeOriginId = 0;
                            curFxTitleEntity.fxThemeId = curThemeOriginId;
                            curFxTitleEntity.setMove(Move.NONE);
                            curFxTitleEntity.setTrans(Trans.NONE);
                            curFxTitleEntity.setFilter(Filter.NONE);
                            return curFxTitleEntity;
                    }
                }
                try {
                    // When the file is missing and read returns null, nothing below runs. The
                    // entity then keeps RANDOM_NOT_SQUARE and NONE, with no themeFilePath set.
                    String jsonString = TextFileReader.read(themePath + "config.json");
                    if (jsonString != null) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONArray sizeArray = jsonObject.getJSONArray("sizefold");
                        //得到宽高的比例
                        String[] temp = new String[sizeArray.length()];
                        float[] sizeRatio = new float[sizeArray.length()];
                        float widthOrHeight = 1.0f;
                        int fisrtIndex;
                        String fold = "";
                        float tmp;
                        float middle;
                        String childKey = null;

                        // In auto-movie mode, or when either photo dimension is 0, the ratio stays
                        // 1.0, which matches a "1:1" entry.
                        if (!isAutoMovieSet && photoWidth != 0 && photoHeight != 0) {
                            widthOrHeight = (float) photoWidth / (float) photoHeight;
                        }

                        // Each "W:H" entry of sizefold is turned into W/H, and the entries are
                        // assumed to be in rising ratio order. A photo ratio picks the entry it
                        // equals, or the earlier entry when it lies at or below the midpoint of
                        // two neighbours. With ["9:16","1:1","16:9"] and a 3:4 photo (0.75), the
                        // midpoint at i=1 is 0.78125, so "9:16" wins: foldSize 9, childKey
                        // "size9".
                        for (int i = 0; i < sizeRatio.length; i++) {
                            temp[i] = sizeArray.getString(i);
                            fisrtIndex = temp[i].indexOf(":");
                            tmp = Float.parseFloat(temp[i].substring(0, fisrtIndex))
                                    / Float.parseFloat(temp[i].substring(fisrtIndex + 1, temp[i].length()));
                            sizeRatio[i] = tmp;
                            //比例正好与config.json对应
                            if (widthOrHeight == tmp) {
                                fold = temp[i].substring(0, temp[i].indexOf(":"));
                                curFxTitleEntity.foldSize = Integer.valueOf(fold);
                                childKey = "size" + fold;
                                break;
                            } else {
                                if (i <= 0) {
                                    continue;
                                }
                                // 找到中间值
                                middle = (sizeRatio[i - 1] + sizeRatio[i]) / 2;
                                if (widthOrHeight <= middle) {
                                    fold = temp[i - 1].substring(0, temp[i - 1].indexOf(":"));
                                    curFxTitleEntity.foldSize = Integer.valueOf(fold);
                                    childKey = "size" + fold;
                                    break;
                                }
                            }
                        }
                        // A ratio past every midpoint leaves foldSize 0. The code then falls back
                        // to a "16:9" entry, and failing that to a "1:1" entry.
                        if (curFxTitleEntity.foldSize == 0) {
                            //默认
                            for (int i = sizeArray.length() - 1; i >= 0; i--) {
                                temp[i] = sizeArray.getString(i);
                                if (temp[i].equals("16:9")) {
                                    fisrtIndex = temp[i].indexOf(":");
                                    fold = temp[i].substring(0, fisrtIndex);
                                    curFxTitleEntity.foldSize = Integer.valueOf(fold);
                                    childKey = "size" + fold;
                                    break;
                                }
                            }
                            if (curFxTitleEntity.foldSize == 0) {
                                //保底
                                for (int i = 0; i < temp.length; i++) {
                                    temp[i] = sizeArray.getString(i);
                                    if (temp[i].equals("1:1")) {
                                        fisrtIndex = temp[i].indexOf(":");
                                        fold = temp[i].substring(0, fisrtIndex);
                                        curFxTitleEntity.foldSize = Integer.valueOf(fold);
                                        childKey = "size" + fold;
                                        break;
                                    }
                                }
                            }
                        }
                        // When no size fits, the entity is returned with themeFilePath still null
                        // and picSequence unchanged.
                        if (curFxTitleEntity.foldSize == 0) {
                            return curFxTitleEntity;
                        }
                        curFxTitleEntity.themeFilePath = themePath;
                        // The chosen key, such as "size16", names a child object whose picSequence
                        // array lists the picture sequence for that ratio.
                        JSONObject childObject = jsonObject.getJSONObject(childKey);
                        JSONArray childArray = childObject.getJSONArray("picSequence");
                        String[] sequence = new String[childArray.length()];
                        for (int i = 0; i < childArray.length(); i++) {
                            sequence[i] = childArray.getString(i);
                        }
                        curFxTitleEntity.picSequence = sequence;
                        // musicConfig is read without a has check, so a config without it throws
                        // JSONException. The outer catch handles it, and the entity is returned
                        // with themeFilePath and picSequence already set.
                        curFxTitleEntity.musicConfig = jsonObject.getString("musicConfig");

                        // trans, filter and move are optional enum names. An empty string or an
                        // unknown name leaves the value set earlier in this method.
                        if (jsonObject.has("trans")) {
                            String trans = jsonObject.getString("trans");
                            if (trans != null && !trans.equals("")) {
                                try {
                                    curFxTitleEntity.setTrans(Trans.valueOf(Trans.class, trans));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (jsonObject.has("filter")) {
                            String filter = jsonObject.getString("filter");
                            if (filter != null && !filter.equals("")) {
                                try {
                                    curFxTitleEntity.setFilter(Filter.valueOf(Filter.class, filter));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (jsonObject.has("move")) {
                            String move = jsonObject.getString("move");
                            if (move != null && !move.equals("")) {
                                try {
                                    curFxTitleEntity.setMove(Move.valueOf(Move.class, move));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The particle file and its three companion paths are made relative to
                        // themePath. All three companion paths are set only when the config also
                        // has "particleV".
                        curFxTitleEntity.particle = jsonObject.has("particle") ? jsonObject.getString("particle") : "";
                        if (curFxTitleEntity.particle != null && !curFxTitleEntity.particle.equals("")) {
                            curFxTitleEntity.particle = themePath + curFxTitleEntity.particle;
                            curFxTitleEntity.particleVS = jsonObject.has("particleV") ? themePath + jsonObject.getString("particleV") : "";
                            curFxTitleEntity.particleFS = jsonObject.has("particleV") ? themePath + jsonObject.getString("particleF") : "";
                            curFxTitleEntity.particleConfigPath = jsonObject.has("particleV") ? themePath + jsonObject.getString("particleConfig") : "";
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return curFxTitleEntity;
    }

    /**
     * 获取3D主题ID
     * @param id 3D主题内部id
     * @return 3D主题ID，没有对应时返回0
     */
    public static int get3dThemeId(int id){
        // Maps list positions 1 to 4 onto the 3D theme ids used by get3dThemeValue, and any other
        // position gives 0. Each theme's SORT_INDEX property is its position plus one, so 60012 at
        // position 1 has sort index 2.
        int themeId = 0;
        switch (id) {
            case 1:
                themeId = 60012;
                break;
            case 2:
                themeId = 60011;
                break;
            case 3:
                themeId = 60025;
                break;
            case 4:
                themeId = 60026;
                break;
        }
        return themeId;
    }

    /**
     * 获取3D主题的某个属性的字符串
     * @param id 内部id
     * @param PROPRTY 某个属性的内部id
     */
    public static String get3dThemeText(int id, int PROPRTY){
        String ret = "";
        // get3dThemeValue never returns null and defaults to "0", so an unknown id or property
        // gives "0", not the empty string.
        Object tmpa = get3dThemeValue(id, PROPRTY);
        if (tmpa != null) {
            ret = tmpa.toString();
        }
        return ret;
    }

    /**
     * 获取3D主题的某个属性的整数值
     */
    public static Integer get3dThemeInt(int id, int PROPRTY) {
        // Only properties whose value is a number can be read this way. Calling it for the click
        // or output event property throws NumberFormatException, and reading the theme path of a
        // 3D theme fails as well.
        return Integer.valueOf(get3dThemeValue(id, PROPRTY).toString());
    }

    /**
     * 获取3D主题的某个属性的值
     */
    public static Object get3dThemeValue(int id, int PROPRTY) {
        // Property table for the four 3D themes, the inside-position entries 600002 and 600003, no
        // theme (0 and -1), and the fade theme 1. Unknown ids, and properties not listed for an id
        // (MATERIAL_ID of 600002, for example), give the string "0".
        Object value = "0";
        switch (id) {
            case 60011: // Elegant
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.theme_3d_elegant;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_theme_3d_type_elegant;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_3DTHEME_ELEGANT";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_3DTHEME_ELEGANT";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 3;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    // The folder is built from the theme id, so for 60011 it is
                    // PathConfig.getMaterialDir() followed by "60011material/".
                    value = PathConfig.getMaterialDir() + id + "material/";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_MATERIAL_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }

                break;
            case 60012: // Fluctuate
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.theme_3d_fluctuate;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_theme_3d_type_fluctuate;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_3DTHEME_FLUCTUATE";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_3DTHEME_FLUCTUATE";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 2;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = PathConfig.getMaterialDir() + id + "material/";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_MATERIAL_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }

                break;
            case 60025: // Years
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.theme_3d_years;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_theme_3d_type_years;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_3DTHEME_YEARS";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_3DTHEME_YEARS";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 4;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = PathConfig.getMaterialDir() + id + "material/";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_MATERIAL_ID == PROPRTY) {
                    value = 700488;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }
                break;
            case 60026: // Loveday
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.theme_3d_loveday;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_theme_3d_type_loveday;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_3DTHEME_LOVEDAY";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_3DTHEME_LOVEDAY";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 5;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = PathConfig.getMaterialDir() + id + "material/";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_MATERIAL_ID == PROPRTY) {
                    value = 700499;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }
                break;

            case 600002:
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    // An icon of 0 is what makes loadThemeData skip this table's path and build
                    // the material folder path from the id itself.
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_mode_easy_theme_inside_position_600002;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "Seductive";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "Seductive";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = "";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }
                break;
            case 600003:
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_mode_easy_theme_inside_position_600003;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "Seductive";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "Seductive";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = "";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }
                break;
            case 0: // NOFX
            case -1:
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.ic_theme_none;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_fx_type_none;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_3DTHEME_NONE";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = "";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }
                break;
            case 1: // 淡化
                if (THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID == PROPRTY) {
                    value = R.drawable.theme_fade;
                } else if (THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID == PROPRTY) {
                    value = R.string.editor_theme_type_fade;
                } else if (THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID == PROPRTY) {
                    value = "CLICK_EDITOR_SCREEN_THEME_FADE";
                } else if (THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID == PROPRTY) {
                    value = "OUTPUT_THEME_FADE";
                } else if (THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX == PROPRTY) {
                    value = 1;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID == PROPRTY) {
                    value = "";
                } else if (THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID == PROPRTY) {
                    value = 0;
                } else if (THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION == PROPRTY) {
                    value = 0;
                }

                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Property selectors for get3dThemeValue. They are separate from the EDITOR_FX_PROPRTY
     * constants, and value 0 means SORT_INDEX here but TYPE there.
     */
    public static final int THREE_DTHEME_PROPRTY_INDEX_SORT_INDEX = 0;
    public static final int THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID = 1;
    public static final int THREE_DTHEME_PROPRTY_INDEX_TITILE_TEXT_RES_ID = 2;
    public static final int THREE_DTHEME_PROPRTY_INDEX_CLICK_EVENT_ID = 3;
    public static final int THREE_DTHEME_PROPRTY_INDEX_OUTPUT_EVENT_ID = 4;
    public static final int THREE_DTHEME_PROPRTY_INDEX_AUDIO_RES_ID = 5;
    public static final int THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID = 6;
    public static final int THREE_DTHEME_PROPRTY_INDEX_MATERIAL_ID = 7;
    public static final int THREE_DTHEME_PROPRTY_INDEX_THEME_VERSION = 8;

    /**
     * Builds a MusicData describing a theme's clips, effects, music and beats. Theme 1 is built in
     * code, and every other id comes from config.json in its theme folder. It returns null when
     * the config file is missing or any parse error escapes to the outer catch.
     */
    public static MusicData loadThemeData(int curThemeId, int curThemeIndexId, String mode, MediaDatabase projSetting, Context context) {
        MusicData musicData = null;
        if (curThemeId == 1) {
            musicData = new MusicData();
            musicData.fxThemeId = curThemeId;
            // The built-in fade theme uses move type 1 when the editor's last width equals its
            // last height, and move type 2 otherwise.
            if (EditorActivity.sLastWidth == EditorActivity.sLastHeight) {
                musicData.moveType = 1;
            } else {
                musicData.moveType = 2;
            }
            musicData.fxThemeId = curThemeId;
            musicData.u3dThemePath = "";
            musicData.isTransRand = 0;
            musicData.backgroundColor = 3;
            musicData.musicConfig = "music_new_york_love.aac";
            // 2.4 and 1.4 seconds, the same seconds values that the clip_duration branch below
            // derives from millisecond pairs such as [2400, 1400].
            musicData.clipDuration = new float[]{(float) (2.4), (float) (1.4)};
            musicData.clipStartFlag = false;
            musicData.clipEndFlag = false;
            U3dThemeEffect themeEffect = new U3dThemeEffect();
            themeEffect.type = 2;
            themeEffect.duration = 1;
            themeEffect.u3dEffectId = curThemeId;
            themeEffect.u3dEffectPath = "";
            musicData.u3dThemeEffectArr.add(themeEffect);
        } else {
            String themePath = "";
            // Ids that have a non-zero icon in the 3D table use that table's theme path. Every
            // other id, such as 600002 or a downloaded theme, uses the material folder named after
            // the id.
            if (get3dThemeInt(curThemeId, THREE_DTHEME_PROPRTY_INDEX_FXICON_RES_ID) != 0) {
                themePath = get3dThemeText(curThemeId, THREE_DTHEME_PROPRTY_INDEX_THEME_PATH_ID);
            } else {
                themePath = PathConfig.getMaterialDir() + curThemeId + "material/";
            }

            if (themePath == null) {
                return null;
            }

            try {
                musicData = new MusicData();
                musicData.fxThemeId = curThemeId;
                musicData.clipStartFlag = false;
                musicData.clipEndFlag = false;
                String jsonString = TextFileReader.read(themePath + "config.json");
                if (jsonString == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("effectList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.getJSONObject(i);
                    U3dThemeEffect themeEffect = new U3dThemeEffect();
                    themeEffect.type = temp.getInt("type");
                    // Durations and times in the file are milliseconds and are stored as seconds,
                    // so a duration of 2500 becomes 2.5.
                    themeEffect.duration = temp.getInt("duration") / 1000f;
                    themeEffect.gVideoStartTime = temp.getInt("start_time") / 1000f;
                    themeEffect.gVideoEndTime = temp.getInt("end_time") / 1000f;
                    themeEffect.u3dEffectId = curThemeId;
                    String tempPath = temp.getString("path");
                    // A leading slash makes the path relative to the material folder rather than
                    // the theme folder: "/common/a" becomes the material folder followed by
                    // "common/a".
                    if (tempPath.startsWith("/")) {
                        themeEffect.u3dEffectPath = PathConfig.getMaterialDir() + tempPath.substring(1);
                    } else {
                        themeEffect.u3dEffectPath = themePath + tempPath;
                    }
                    if (temp.has("text_wh_ratio")) {
                        // text_color is read only inside text_wh_ratio entries. A colour string
                        // that Color.parseColor rejects is skipped, keeping the effect's default
                        // colour.
                        if (temp.has("text_color")) {
                            try {
                                themeEffect.textColor = Color.parseColor(temp.getString("text_color"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        themeEffect.textWhRatio = (float) temp.getDouble("text_wh_ratio");
                    }

                    if (temp.has("is_append_clip")) {
                        themeEffect.isAppendClip = temp.getInt("is_append_clip") == 1;
                    }

                    if (temp.has("is_water")) {
                        themeEffect.isWater = temp.getInt("is_water") == 1;
                    }

                    // Type 3 marks an opening clip and type 4 a closing clip. Any effect of those
                    // types sets the matching flag, and the flags start false for each call.
                    if (themeEffect.type == 3) {
                        musicData.clipStartFlag = true;
                    }
                    if (themeEffect.type == 4) {
                        musicData.clipEndFlag = true;
                    }
                    musicData.u3dThemeEffectArr.add(themeEffect);
                }

                musicData.musicConfig = jsonObject.has("musicConfig") ? jsonObject.getString("musicConfig") : "";
                musicData.isTransRand = jsonObject.has("isTransRand") ? jsonObject.getInt("isTransRand") : 0;
                // Keys missing from the file keep the MusicData field's existing value instead of
                // forcing a constant.
                musicData.backgroundColor = jsonObject.has("backgroundColor") ? jsonObject.getInt("backgroundColor") : musicData.backgroundColor;
                musicData.moveType = jsonObject.has("moveType") ? jsonObject.getInt("moveType") : musicData.moveType;
                musicData.filterId = jsonObject.has("filterId") ? jsonObject.getInt("filterId") : musicData.filterId;
                if (jsonObject.has("clip_duration")) {
                    try {
                        JSONArray temp2 = jsonObject.getJSONArray("clip_duration");
                        // Only the first two entries are read, as milliseconds, and converted to
                        // seconds. A malformed array is logged and leaves clipDuration unchanged.
                        musicData.clipDuration = new float[]{temp2.getInt(0) / 1000f, temp2.getInt(1) / 1000f};
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.has("supportSizes")) {
                    try {
                        JSONArray temp2 = jsonObject.getJSONArray("supportSizes");
                        musicData.supportSize = new int[temp2.length()];
                        for (int i = 0; i < temp2.length(); i++) {
                            musicData.supportSize[i] = temp2.getInt(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                musicData.u3dThemePath = themePath;
                try {
                    // Outside easy mode no beat timestamps are filled in. Note that a null mode
                    // throws here, and the catch below then falls through to the theme's own
                    // timestamps.
                    if (!mode.equalsIgnoreCase("editor_mode_easy")) {
                        return musicData;
                    }
                    // 使用工程中第一个非主题音乐自带的节拍
                    if (projSetting != null
                            && projSetting.getSoundList() != null
                            && projSetting.getSoundList().size() > 0
                            && projSetting.getSoundList().get(0) != null
                            && !projSetting.getSoundList().get(0).isTheme
                            && projSetting.getSoundList().get(0).musicTimeStamp != null
                            && !projSetting.getSoundList().get(0).musicTimeStamp.equals("")) {
                        // The project's first sound supplies the beats only when it is not itself
                        // theme music. "120, 480" becomes [120, 480], because each piece is
                        // trimmed before parsing.
                        String[] temp2 = projSetting.getSoundList().get(0).musicTimeStamp.split(",");
                        musicData.musicTimeStamp = new int[temp2.length];
                        for (int i = 0; i < temp2.length; i++) {
                            musicData.musicTimeStamp[i] = Integer.parseInt(temp2[i].trim());
                        }
                        return musicData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 否则使用主题配置中的节拍
                if (jsonObject.has("musicTimeStamp")) {
                    try {
                        // The analytics event is sent only when the theme carries its own
                        // timestamps. The has check inside the try always succeeds because the
                        // outer condition already tested the same key.
                        MobclickAgent.onEvent(context, "DUMMY_THEME_CHOOSE", "" + curThemeId);
                        String musicTimestamp;
                        if (jsonObject.has("musicTimeStamp")) {
                            musicTimestamp = jsonObject.getString("musicTimeStamp");
                        } else {
                            musicTimestamp = "";
                        }
                        if (!musicTimestamp.equals("")) {
                            String[] temp2 = musicTimestamp.split(",");
                            musicData.musicTimeStamp = new int[temp2.length];
                            for (int i = 0; i < temp2.length; i++) {
                                musicData.musicTimeStamp[i] = Integer.parseInt(temp2[i].trim());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or read failure in the main block discards the partly filled object,
                // so callers see either a complete MusicData or null.
                musicData = null;
            }
        }
        return musicData;
    }

    /**
     * 按照特技对字幕进行初始化设置
     * @param t 字幕
     * @param width 宽
     * @param height 高
     */
    public static void applySubtitleConfig(TextEntity t, int width, int height) {
        // Does nothing for a null entity, or when the subtitle effect folder has no config.json.
        // Any JSON error is logged, and the entity may then already be partly updated.
        if (t != null) {
            try {
                String jsonString = TextFileReader.read(t.subtitleU3dPath
                        + "config.json");
                if (jsonString != null) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Marks the entity as configured from a U3D subtitle effect. Every size field
                    // below has a default, so a sparse config still fills the entity completely.
                    t.effectMode = 1;
                    // 单位：毫秒
                    t.subtitleDuration = jsonObject.has("duration") ? jsonObject
                            .getInt("duration") / 1000f : 0;
                    // 单位：毫秒
                    t.subtitleEditorTime = jsonObject.has("editorTime") ? jsonObject
                            .getInt("editorTime") / 1000f : 0;
                    t.subtitleWidth = jsonObject.has("width") ?
                            (float) jsonObject
                                    .getDouble("width") : 0;
                    t.subtitleHeight = jsonObject.has("height") ? (float) jsonObject
                            .getDouble("height") : 0;
                    t.subtitleTextWidth = jsonObject.has("textWidth") ? (float) jsonObject
                            .getDouble("textWidth") : 0;
                    t.subtitleTextHeight = jsonObject.has("textHeight") ? (float) jsonObject
                            .getDouble("textHeight") : 0;
                    t.subtitleInitScale = jsonObject.has("scale") ? (float) jsonObject
                            .getDouble("scale") : 1f;
                    t.subtitleInitGravity = jsonObject.has("gravity") ? jsonObject
                            .getInt("gravity") : 5;
                    t.subtitleInitIsGravity = jsonObject
                            .has("isGravity") ? jsonObject.getInt("isGravity")
                            : 1;
                    // The alignment from the config is applied only when the entity has none yet
                    // (0), so an alignment already chosen survives a re-apply. The value is also
                    // copied to subtitleTextAlignInit.
                    if (t.subtitleTextAlign == 0) {
                        t.subtitleTextAlign = jsonObject.has("textAlign") ? jsonObject
                                .getInt("textAlign") : 2;
                        t.subtitleTextAlignInit = t.subtitleTextAlign;
                    }
                    // The scale maps the effect's design width onto the given output width. With
                    // width 720, scale 1 and design width 360, subtitleScale is 2.0, and a 360x100
                    // design becomes 720x200 for both the text and the cell size.
                    t.subtitleScale = width * t.subtitleInitScale / t.subtitleWidth;
                    LogUtil.info("", "textEntity.subtitleScale1:" + t.subtitleScale);
                    t.text_width = Math.round(t.subtitleWidth * t.subtitleScale);
                    t.text_height = Math.round(t.subtitleHeight * t.subtitleScale);
                    t.cellWidth = Math.round(t.subtitleWidth * t.subtitleScale);
                    t.cellHeight = Math.round(t.subtitleHeight * t.subtitleScale);
                    // The writer receives the entity only after all sizes are computed, so it sees
                    // the scaled dimensions.
                    SubtitleFileWriter.write(t, width);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按照特技对音乐进行初始化设置
     * @param context
     * @param config 特技配置
     */
    public static void applyFxSound(Context context, FxEntity config) {
        // Fills an FxEntity from sound.json in its effect folder: sizes, placement, and the
        // first listed sound with its measured length. A missing file leaves the config untouched,
        // and any JSON error is logged after some fields may already be set.
        try {
            String jsonString = TextFileReader.read(config.u3dFxPath
                    + "sound.json");
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                config.duration = jsonObject.has("duration") ? jsonObject
                        .getInt("duration") : 0;
                config.fxType = jsonObject.has("type") ? jsonObject
                        .getInt("type") : 1;
                config.fxEditorTime = jsonObject.has("editorTime") ? jsonObject
                        .getInt("editorTime") / 1000f : 0;
                config.fxWidth = jsonObject.has("width") ? (float) jsonObject
                        .getDouble("width") : 1f;
                config.fxHeight = jsonObject.has("height") ? (float) jsonObject
                        .getDouble("height") : 0f;
                config.fxInitScale = jsonObject.has("scale") ? (float) jsonObject
                        .getDouble("scale") : 1f;
                config.fxInitGravity = jsonObject.has("gravity") ? jsonObject
                        .getInt("gravity") : 5;
                config.fxInitIsGravity = jsonObject.has("isGravity") ? jsonObject
                        .getInt("isGravity") : 1;
                // 计算实际的缩放量
                int screenWidth = VideoEditorApplication.screenWidth;
                // When the application screen width is still 0, the preview width stands in, so
                // setPreviewSize should have run.
                if (screenWidth == 0) {
                    screenWidth = previewWidth;
                }
                // The scale maps the effect's design width onto the screen width. With screen
                // width 1080, scale 0.5 and design width 540, fxScale is 1.0, so a 540x300 design
                // keeps that size for both fx and cell dimensions.
                config.fxScale = screenWidth * config.fxInitScale
                        / config.fxWidth;
                config.fx_width = Math
                        .round(config.fxWidth * config.fxScale);
                config.fx_height = Math.round(config.fxHeight
                        * config.fxScale);
                config.cellWidth = Math
                        .round(config.fxWidth * config.fxScale);
                config.cellHeight = Math.round(config.fxHeight
                        * config.fxScale);
                JSONArray soundlArray = jsonObject
                        .getJSONArray("sounds");
                // 只使用第一个
                for (int i = 0; i < 1 && i < soundlArray.length(); i++) {
                    // Only index 0 is read, so a config with several sounds contributes just its
                    // first. An empty array adds nothing.
                    JSONObject tempJson = soundlArray.getJSONObject(i);
                    final AudioClip sound = new AudioClip();
                    sound.path = config.u3dFxPath
                            + tempJson.getString("file");
                    sound.fxStartTime = tempJson.getInt("start");
                    sound.isLoop = tempJson.getInt("mode") == 1;
                    sound.volume = tempJson.getInt("volume");
                    sound.start_time = tempJson.has("start_time") ? tempJson
                            .getInt("start_time") : 0;
                    sound.end_time = tempJson.has("end_time") ? tempJson
                            .getInt("end_time") : 0;
                    sound.volume_fixed = tempJson.has("volume_fixed") ? tempJson
                            .getInt("volume_fixed") == 1 : false;
                    sound.fxDuration = config.duration;
                    // Computed before any measurement: end_time follows the measured duration only
                    // when the file gave no end_time or gave 0.
                    final boolean needsEnd = sound.end_time == 0;
                    try {
                        LogUtil.info("MediaPlayer", "get u3DSoundEntity.duration begin");
                        // MediaPlayer.create returns null when it cannot open the file. The
                        // getDuration call then throws and the prepare-based fallback below runs.
                        MediaPlayer tp = MediaPlayer.create(context,
                                Uri.parse(sound.path));
                        sound.duration = tp.getDuration();
                        tp.release();
                        if (needsEnd) {
                            sound.end_time = sound.duration;
                        }
                        LogUtil.info("MediaPlayer", "  u3DSoundEntity.duration = " + sound.duration + " ms");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MediaPlayer mediaPlayer = null;
                        try {
                            // The fallback opens the file by path with a blocking prepare. If this
                            // also fails, the sound keeps its default duration and end_time.
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(sound.path);
                            mediaPlayer.prepare();
                            sound.duration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            if (needsEnd) {
                                sound.end_time = sound.duration;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                        }
                    } finally {
                        // The background thread runs in every case and later overwrites duration,
                        // and end_time when needsEnd is set, with the value from
                        // Tools.getAudioRealDuration. The sound object is already in the config by
                        // then, so readers may see either the MediaPlayer value or the later one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtil.info("JNIMsg", "get u3DSoundEntity.duration begin");
                                    sound.duration = Tools.getAudioRealDuration(sound.path);
                                    LogUtil.info("JNIMsg", "  u3DSoundEntity.duration = " + sound.duration + " ms");
                                    if (needsEnd) {
                                        sound.end_time = sound.duration;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    // The toast shows the duration known at this moment, before the background
                    // measurement has finished.
                    if (Tools.isDebugMode(context)) {
                        ToastUtil.show(("FX Sound Duration: "
                                + sound.duration));
                    }
                    // The sound is added right away, not after the background duration update, so
                    // later code may read its duration before that update arrives.
                    config.u3dFxSoundArr.add(sound);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
