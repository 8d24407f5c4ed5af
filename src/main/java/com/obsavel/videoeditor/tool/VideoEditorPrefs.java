/*
 * Keeps the editor's small persistent settings and tip counters in one private SharedPreferences
 * file named "VideoEditor", plus read-only values loaded once from a bundled properties resource.
 * Almost every getter reads text through getStringPref, which returns "" for a missing key or any
 * failure. It then parses that text into an int or boolean, falling back to a fixed or
 * caller-given default. Setters turn the value into text and write it through putStringPref with a
 * synchronous commit. Each tip method reads its counter, decides whether to show, and writes the
 * incremented counter back in the same call, so calling it is itself the record of a showing. A
 * few keys are stored as native int, long or boolean values and must be read back with the
 * matching typed helper, because a string read of those keys fails and yields "".
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Holds only static members and keeps no per-instance state. Each call looks up the preference
 * file again through the context it is given, so any valid Context works.
 */
public class VideoEditorPrefs {
    private static String maxPreviewHeightKey = "fu_camera_max_preview_height";

    /**
     * Filled once by the static initializer below. It stays empty if the resource cannot be read,
     * and the property getters then return their defaults.
     */
    private static Properties properties = new Properties();
    /**
     * Key for the one setting kept as a native int. It is read and written only through getIntPref
     * and putIntPref, never through the string helpers.
     */
    private static String rateControlIdKey = "video_rate_control_id";

    static {
        //用InputStream方式加载属性文件,如果是UTF-8等主流编码格式，可以在new InputStreamReader(inputStream,"UTF-8")中明确指出
        InputStreamReader inputStream;
        // A missing resource makes getResourceAsStream return null and the reader constructor
        // throw. That exception lands in the catch, so class initialization still completes and
        // properties simply stays empty.
        try {
            inputStream = new InputStreamReader(VideoEditorPrefs.class.getResourceAsStream("/videoeditor.properties"), "UTF-8");
            properties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //-------QQ帐号
    public static String getQqsAccount() {
        // Returns "" rather than null when the key is absent from the loaded properties, so
        // callers can compare the result without a null check.
        return properties.getProperty("account_qqs", "");
    }

    public static String getQqsAccount2() {
        return properties.getProperty("account_qqs2", "");
    }

    //--------微信帐号
    public static String getWechatAccount() {
        return properties.getProperty("account_wechat", "");
    }

    //是否分享到facebook成功
    public static boolean saveSharedToFacebook(Context context, boolean isFlag) {
        // Stored as the text "true" or "false", not as a native boolean, so it must be read back
        // through getStringPref, as the paired reader below does.
        return putStringPref(context, "shared_to_facebook_flag", "" + isFlag);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so an unset key ("") or any
     * other stored text reads as false.
     */
    public static boolean isSharedToFacebook(Context context) {
        boolean isFlag = false;
        try {
            String stringPref = getStringPref(context, "shared_to_facebook_flag");
            isFlag = Boolean.parseBoolean(stringPref);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFlag;
    }

    //是否需要显示评测弹窗
    public static boolean shouldShowExportEvaluate(Context context) {
        // Starts at true, so the first call and any parse failure both return true.
        boolean isSuccess = true;
        try {
            String valueStr = getStringPref(context, "export_evaluate_tips");
            // The first call seeds the counter at 0 and returns true. After that the stored value
            // goes 1, 2, 3, 4 (false), then 5 (true), then 6 to 9 (false), then 10 (true). The
            // prompt therefore shows on the first call and on every fifth call after it.
            if ("".equals(valueStr)) {
                setExportEvaluateTips(context, 0);
            } else {
                // Non-numeric stored text throws here. The exception is caught and the method
                // returns true without rewriting the counter.
                int value = Integer.parseInt(valueStr);
                // -1 is a stop value that turns the prompt off for good. It is never incremented,
                // so only an explicit setExportEvaluateTips call with another value turns the
                // prompt back on.
                if (value == -1) {
                    isSuccess = false;
                } else {
                    value++;
                    setExportEvaluateTips(context, value);
                    if (value % 5 != 0) {
                        isSuccess = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static boolean setExportEvaluateTips(Context context, int value) {
        return putStringPref(context, "export_evaluate_tips", value + "");
    }

    public static int getExportEvaluateTips(Context context) {
        // Returns -1 only when nothing is stored. A stored -1 is reported as 0, and unparsable
        // text also yields 0.
        int value = -1;
        try {
            String valueStr = getStringPref(context, "export_evaluate_tips");
            if (!"".equals(valueStr)) {
                value = Integer.parseInt(valueStr);
                if (value == -1) {
                    value = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    //获取用户上次拍摄选择的录像分辨率类型
    public static String getCaptureSelectVideoDpi(Context context, int position) {
        String captureSelect = "";
        try {
            // The position is appended directly to the key, giving one stored choice per position;
            // position 1, for example, uses "capture_select_video_dpi1". An unset position reads
            // as "".
            captureSelect = getStringPref(context, "capture_select_video_dpi" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return captureSelect;
    }

    //获取用户上次拍摄选择的拍照分辨率类型
    public static String getCaptureSelectPhotoDpi(Context context, int position) {
        String ret = "";
        try {
            // Works like the video variant, with one key per position built by suffixing the
            // number.
            ret = getStringPref(context, "capture_select_photo_dpi" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    //GifGuru推广弹窗
    public static boolean shouldShowGifGuruPop(Context context) {
        // Show-once tip. With a limit of 1, only the first call returns true and writes 1; later
        // calls find 1, return false and write nothing.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "show_gifguru_mystudio");
            // Unparsable text is swallowed by the empty catch and count stays 0. The tip is then
            // shown again and the bad value is overwritten with 1.
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "show_gifguru_mystudio", "" + count);
        }
        return isShow;
    }


    /**
     * 设置图片时长提示弹窗
     * @param context
     * @return
     */
    public static boolean shouldShowImageDurationTip(Context context) {
        // Same counter pattern with a limit of 2. A stored "" or 0 shows the tip and writes 1, a
        // stored 1 shows it and writes 2, and a stored 2 or more returns false without writing.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "click_to_set_image_duration_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 2) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "click_to_set_image_duration_flag", "" + count);
        }
        return isShow;
    }


    /**
     * 变速预览方式提示弹窗
     * @param context
     * @return
     */
    public static boolean shouldShowVideoSpeedPreviewTip(Context context) {
        // Limit of 2: returns true on the first two calls only, with the count stored under its
        // own key.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "editor_clip_show_video_speed_preview_tip_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 2) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "editor_clip_show_video_speed_preview_tip_flag", "" + count);
        }
        return isShow;
    }


    /**
     * Limit of 2: the mute tip shows on the first two calls, then the stored count stops at 2.
     */
    public static boolean shouldShowVideoMuteTip(Context context) {
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "click_to_video_mute_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 2) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "click_to_video_mute_flag", "" + count);
        }
        return isShow;
    }


    /**
     * Limit of 1: shows only on the first call.
     */
    public static boolean shouldShowSelectClipTip(Context context) {
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "config_filter_select_a_clip_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "config_filter_select_a_clip_flag", "" + count);
        }
        return isShow;
    }



    /**
     * 预览剪切时拖动轴提示
     * @param context
     * @return
     */
    public static boolean shouldShowDragAxisTip(Context context) {
        // Limit of 2, following the same read, compare and increment steps. Unlike its siblings,
        // it writes no log line.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "preview_trim_add_drag_axis_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        if (count < 2) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "preview_trim_add_drag_axis_flag", "" + count);
        }
        return isShow;
    }


    //记录当前版本号，版本号与已保存的一致时返回true
    public static boolean shouldShowGuide(Context context) {
        // The first call after each change of version code stores that code and returns false.
        // Every later call with the same code returns true. If the package lookup throws, the
        // method returns false and stores nothing.
        boolean isShow = false;
        try {
            // The versionCode from PackageInfo for this app's own package. It is compared as text
            // with the stored string, so "" never matches a real code.
            int curVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String versionCode = getStringPref(context, "show_guide_flag");
            if (("" + curVersionCode).equals(versionCode)) {
                isShow = true;
            } else {
                putStringPref(context, "show_guide_flag", curVersionCode + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShow;
    }

    //是否保存集成音乐的原始数据
    public static boolean saveMusicThemeRaw(Context context, boolean isSave, int index) {
        // The index is appended to the key, so each index keeps its own independent flag.
        return putStringPref(context, "is_save_music_theme_raw_flag" + index, "" + isSave);
    }

    public static boolean isMusicThemeRaw(Context context, int index) {
        boolean isSave = false;
        try {
            String stringPref = getStringPref(context, "is_save_music_theme_raw_flag" + index);
            // An unset index reads as false. Only stored text equal to "true", in any letter case,
            // reads as true.
            if (!stringPref.equals("")) {
                isSave = Boolean.parseBoolean(stringPref);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSave;
    }

    //选择方形视频的模式
    public static boolean setSquareModeChoose(Context context, int mode) {
        return putStringPref(context, "square_mode_choose_flag", "" + mode);
    }

    public static int getSquareModeChoose(Context context) {
        // Unset gives mode 0. Integer.valueOf is unboxed to int, and non-numeric text is caught
        // and also leaves 0.
        int mode = 0;
        try {
            String modeStr = getStringPref(context, "square_mode_choose_flag");
            if (modeStr != null && !modeStr.equals("")) {
                mode = Integer.valueOf(modeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    //进行视频截取时的方式
    public static int getTrimVideoWay(Context context) {
        // Unset or unparsable text gives 0. The paired setter stores any int as its decimal text.
        int trimWay = 0;
        try {
            String modeStr = getStringPref(context, "trim_video_way");
            if (modeStr != null && !modeStr.equals("")) {
                trimWay = Integer.valueOf(modeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trimWay;
    }

    public static boolean setTrimVideoWay(Context context, int trimVideo) {
        return putStringPref(context, "trim_video_way", "" + trimVideo);
    }


    //执行截取导出时的方式
    public static int getTrimExportVideoWay(Context context) {
        // Defaults to 0 the same way, under its own key, separate from the trim way above.
        int trimExportWay = 0;
        try {
            String modeStr = getStringPref(context, "trim_export_video_way");
            if (modeStr != null && !modeStr.equals("")) {
                trimExportWay = Integer.valueOf(modeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trimExportWay;
    }

    public static boolean setTrimExportVideoWay(Context context, int exportWay) {
        return putStringPref(context, "trim_export_video_way", "" + exportWay);
    }

    //导出类型
    public static int getExportType(Context context, int defValue) {
        // defValue comes back unchanged when the key is unset or unparsable. Otherwise the stored
        // number replaces it; a stored "3", for example, returns 3 whatever defValue was.
        try {
            String typeStr = getStringPref(context, "export_type");
            if (typeStr != null && !typeStr.equals("")) {
                defValue = Integer.valueOf(typeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static boolean setExportType(Context context, int exportType) {
        return putStringPref(context, "export_type", "" + exportType);
    }


    /**
     * 换脸分辨率类型
     *
     * @param context
     * @param typeId
     * @return
     */
    public static int getFaceResolutionType(Context context, int typeId) {
        // The caller's typeId is the fallback for an unset or unparsable value; any stored number
        // wins over it.
        try {
            String exportTypeString = getStringPref(context, "face_resolution_type");
            if (null != exportTypeString && !exportTypeString.equals("")) {
                typeId = Integer.valueOf(exportTypeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeId;
    }

    public static boolean setFaceResolutionType(Context context, int typeId) {
        return putStringPref(context, "face_resolution_type", "" + typeId);

    }

    //1:虚线,0:黑色,2:主题
    public static boolean setOutputBackgroundType(Context context, int typeId) {
        return putStringPref(context, "output_background_type", "" + typeId);
    }

    /**
     * Falls back to the caller's typeId when nothing valid is stored.
     */
    public static int getOutputBackgroundType(Context context, int typeId) {
        try {
            String exportTypeString = getStringPref(context, "output_background_type");
            if (null != exportTypeString && !exportTypeString.equals("")) {
                typeId = Integer.valueOf(exportTypeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeId;
    }

    //设置和获取前后台叠加选中状态
    public static boolean setForeBgExportCheck(Context context, int state) {
        return putStringPref(context, "fore_bg_export_check_flag", "" + state);
    }

    /**
     * Returns the caller's state when the key is unset or holds non-numeric text.
     */
    public static int getForeBgExportCheck(Context context, int state) {
        try {
            String exportTypeString = getStringPref(context, "fore_bg_export_check_flag");
            if (null != exportTypeString && !exportTypeString.equals("")) {
                state = Integer.valueOf(exportTypeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 视频解码格式
     *
     * @param context
     * @param state   0:AV_PIX_FMT_RGB24格式解码,1:AV_PIX_FMT_RGB565格式解码
     * @return
     */
    public static int getVideoDecRgbMode(Context context, int state) {
        // The caller's state is the fallback when nothing valid is stored. A stored number is
        // returned as is, without checking it against the documented values.
        try {
            String exportTypeString = getStringPref(context,
                    "video_dec_rgb24_or_rgb565_check_flag");
            if (null != exportTypeString && !exportTypeString.equals("")) {
                state = Integer.valueOf(exportTypeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static boolean setVideoDecRgbMode(Context context, int state) {
        return putStringPref(context,
                "video_dec_rgb24_or_rgb565_check_flag", "" + state);
    }


    //输出路径类型
    public static boolean setOutputPathType(Context context, int typeId) {
        return putStringPref(context, "output_path_type", "" + typeId);
    }

    public static int getOutputPathType(Context context, int typeId) {
        try {
            String exportTypeString = getStringPref(context, "output_path_type");
            if (null != exportTypeString && !exportTypeString.equals("")) {
                typeId = Integer.valueOf(exportTypeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeId;
    }

    public static boolean setVideoBackground(Context context, int videoBackgroundType) {
        return putStringPref(context, "video_background", "" + videoBackgroundType);
    }

    /**
     * A stored background number replaces defValue; unset or unparsable text returns defValue.
     */
    public static int getVideoBackground(Context context, int defValue) {
        try {
            String backgroundType = getStringPref(context, "video_background");
            if (null != backgroundType && !backgroundType.equals("")) {
                defValue = Integer.valueOf(backgroundType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static boolean setWatermarkOpenTheme3d(Context context, int videoBackgroundType) {
        return putStringPref(context, "watermark_open_theme3d_flag", "" + videoBackgroundType);
    }

    /**
     * Unset or unparsable text reads as 0, with no caller-supplied default.
     */
    public static int getWatermarkOpenTheme3d(Context context) {
        int value = 0;
        try {
            String backgroundType = getStringPref(context, "watermark_open_theme3d_flag");
            if (null != backgroundType && !backgroundType.equals("")) {
                value = Integer.valueOf(backgroundType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    //是否需要显示新版字幕提示
    public static boolean setNewTextV2Tip(Context context, boolean isShowTips) {
        return putStringPref(context, "set_new_text_v2_tip_flag", "" + isShowTips);
    }

    public static boolean isNewTextV2Tip(Context context) {
        // Defaults to true, so the tip counts as pending until a setter stores "false".
        boolean isShowTips = true;
        try {
            String backgroundType = getStringPref(context, "set_new_text_v2_tip_flag");
            if (null != backgroundType && !backgroundType.equals("")) {
                isShowTips = Boolean.parseBoolean(backgroundType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShowTips;
    }

    //是否需要显示新版马赛克提示
    public static boolean setNewMosaicV2Tip(Context context, boolean isShowTips) {
        return putStringPref(context, "set_new_mosaic_v2_tip_flag", "" + isShowTips);
    }

    public static boolean isNewMosaicV2Tip(Context context) {
        // Defaults to true in the same way, under its own key.
        boolean isShowTips = true;
        try {
            String backgroundType = getStringPref(context, "set_new_mosaic_v2_tip_flag");
            if (null != backgroundType && !backgroundType.equals("")) {
                isShowTips = Boolean.parseBoolean(backgroundType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShowTips;
    }

    //是否需要显示变声提示
    public static boolean isVoiceV2Tip(Context context) {
        // Defaults to true until setVoiceV2Tip stores "false".
        boolean isShowTips = true;
        try {
            String backgroundType = getStringPref(context, "set_voice_v2_tip_flag");
            if (null != backgroundType && !backgroundType.equals("")) {
                isShowTips = Boolean.parseBoolean(backgroundType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShowTips;
    }

    public static boolean setVoiceV2Tip(Context context, boolean isShowTips) {
        putStringPref(context, "set_voice_v2_tip_flag", isShowTips + "");
        return true;
    }


    //首页的素材是否需要显示提示
    public static boolean setHomeMaterialTip(Context context, boolean isShowTips) {
        return putStringPref(context, "set_home_material_tip_flag", "" + isShowTips);
    }

    //保存主题素材的推荐素材
    public static boolean saveThemeRecommendMaterialList(Context context, String themeList) {
        // A null list is stored as "", so the getter below reads back "" in that case.
        return putStringPref(context, "theme_recommend_material_list_str", null == themeList ? "" : themeList);
    }

    //获取主题素材的推荐素材
    public static String getThemeRecommendMaterialList(Context context) {
        // getStringPref never yields null, so an unset key comes back as "" and the initial null
        // is always replaced.
        String themeList = null;
        try {
            themeList = getStringPref(context, "theme_recommend_material_list_str");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeList;
    }

    //保存贴纸素材的推荐素材
    public static boolean saveFxRecommendMaterialList(Context context, String themeList) {
        // Stores null as "", like the theme variant, under a separate key.
        return putStringPref(context, "fx_recommend_material_list_str", null == themeList ? "" : themeList);
    }

    //获取贴纸素材的推荐素材
    public static String getFxRecommendMaterialList(Context context) {
        String themeList = null;
        try {
            themeList = getStringPref(context, "fx_recommend_material_list_str");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeList;
    }


    //是否开启推送消息
    public static boolean setPushMessage(Context context, boolean isPush) {
        return putStringPref(context, "set_push_message_flag", "" + isPush);
    }

    public static boolean isPushMessage(Context context) {
        // Defaults to true, so push stays on until "false" is stored.
        boolean isPush = true;
        try {
            String state = getStringPref(context, "set_push_message_flag");
            if (!"".equals(state)) {
                isPush = Boolean.parseBoolean(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPush;
    }

    //是否开启硬编模式
    public static boolean setVideoHwEncode(Context context, boolean isHwEncode) {
        return putStringPref(context, "set_video_hw_encode_enable_flag", "" + isHwEncode);
    }

    public static boolean isVideoHwEncode(Context context) {
        // Hardware encoding is treated as on unless "false" has been stored.
        boolean isHwEncode = true;
        try {
            String state = getStringPref(context, "set_video_hw_encode_enable_flag");
            if (!"".equals(state)) {
                isHwEncode = Boolean.parseBoolean(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHwEncode;
    }

    //设置和获取应用正在运行标识
    public static boolean setAppRunning(Context context, String isRunning) {
        // The caller's text is stored exactly as given, and getAppRunning returns it verbatim.
        return putStringPref(context, "set_app_runing_flag", isRunning);
    }

    public static String getAppRunning(Context context) {
        // An unset key comes back from getStringPref as "" rather than "false". The "false"
        // default applies only if an exception reaches this catch.
        String state = "false";
        try {
            state = getStringPref(context, "set_app_runing_flag");
            if (state == null) {
                state = "false";
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = "false";
        }
        return state;
    }

    //设置和获取排序方式
    public static boolean setSortType(Context context, int sortType) {
        return putStringPref(context, "sort_type", sortType + "");
    }

    public static int getSortType(Context context) {
        // Unset or unparsable text gives sort type 0.
        int type = 0;
        try {
            String path = getStringPref(context, "sort_type");
            if (path != null && !path.equals("")) {
                type = Integer.parseInt(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    //拖动 和 缩放 模式的设置和读取
    public static int getPhotoOption(Context context) {
        // Only NumberFormatException is caught here, which is enough because getStringPref already
        // swallows its own failures. Bad stored text therefore still falls back to 0.
        int optionID = 0;
        try {
            String photoOption = getStringPref(context, "set_photo_option");
            if (photoOption != null && !photoOption.equals("")) {
                optionID = Integer.parseInt(photoOption);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return optionID;
    }

    public static boolean setPhotoOption(Context context, int optionID) {
        return putStringPref(context, "set_photo_option", optionID + "");
    }

    //设置导出画质的高中低
    public static boolean setQualityOption(Context context, int id) {
        return putStringPref(context, "set_quality_option", id + "");
    }


    /**
     * Reads a native int entry. defVal comes back when the key is missing, when the context fails,
     * or when the key holds another type, because getInt then throws ClassCastException and it is
     * caught.
     */
    public static int getIntPref(Context context, String key, int defVal) {
        int value = defVal;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            value = sharedPreferences.getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * commit() writes synchronously on the calling thread. The method returns true whenever no
     * exception was thrown, whatever commit itself returned.
     */
    public static boolean putIntPref(Context context, String key, int value) {
        boolean re = false;
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
            prefsPrivateEditor.putInt(key, value);
            prefsPrivateEditor.commit();
            re = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }


    /**
     * The single write path for most setters, with the same synchronous commit and the same
     * true-unless-thrown result. In SharedPreferences a null value removes the key, so it later
     * reads as "".
     */
    public static boolean putStringPref(Context context, String key, String value) {
        boolean re = false;
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
            prefsPrivateEditor.putString(key, value);
            prefsPrivateEditor.commit();
            re = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * The single read path for most getters, and it never returns null. A missing key yields the
     * "" default, and any exception, such as a key stored as a non-string type, also yields "".
     */
    public static String getStringPref(Context context, String key) {
        String value = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Stores a native long entry, which must be read back with getLongPref rather than
     * getStringPref.
     */
    public static boolean putLongPref(Context context, String key, long value) {
        boolean re = false;
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
            prefsPrivateEditor.putLong(key, value);
            prefsPrivateEditor.commit();
            re = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Returns 0 when the key is missing, when it holds another type, or when the lookup fails.
     */
    public static long getLongPref(Context context, String key) {
        long value = 0l;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            value = sharedPreferences.getLong(key, 0l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike the account getters, returns null for a key absent from the loaded properties,
     * including when the resource failed to load.
     */
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static boolean setDraftBoxJsonUp(Context context, boolean isDraftBoxJsonUp) {
        return putStringPref(context, "draft_box_json_up_flag", "" + isDraftBoxJsonUp);
    }

    public static boolean isDraftBoxJsonUp(Context context) {
        // Defaults to true until "false" is stored.
        boolean isDraftBoxJsonUp = true;
        try {
            String state = getStringPref(context, "draft_box_json_up_flag");
            if (state != null && !state.equals("")) {
                isDraftBoxJsonUp = Boolean.parseBoolean(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDraftBoxJsonUp;
    }

    public static boolean isUnlockerAd(Context context) {
        // Unset reads as false, and so does any text other than "true".
        boolean result = false;
        try {
            String state = getStringPref(context, "unlocker_ad_flag");
            if (state == null || "".equals(state)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 偏好中没有值时，根据文件中的标记写入偏好
     *
     * @param context
     * @return
     */
    public static int getLiteUnlockerPro(Context context) {
        // When the key is unset, the preference is seeded from a marker file in the directory
        // given by PathConfig.getDirPath(). It stores 1 if the file reads as 1, and 0 otherwise.
        // Once seeded, later calls parse the stored number.
        int result = 0;
        try {
            String state = getStringPref(context, "lite_unlocker_pro_flag");
            if (state == null || "".equals(state)) {
                if (FileUtil.readIntFromFile(PathConfig.getDirPath()
                        + ".lup.dat") == 1) {
                    setLiteUnlockerPro(context, 1);
                } else {
                    setLiteUnlockerPro(context, 0);
                }
            } else {
                result = Integer.parseInt(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setLiteUnlockerPro(Context context, int mode) {
        return putStringPref(context, "lite_unlocker_pro_flag", "" + mode);
    }

    /**
     * 设置第一次启动是否需要检查更新
     *
     * @param context
     * @param mode
     * @return
     */
    public static boolean isSettingUpdateVer(Context context, int mode) {
        // Each mode has its own key suffix. An unset key reads as true, and stored text reads as
        // true only if it is "true".
        boolean result = true;
        try {
            String state = getStringPref(context, "setting_update_ver_main" + mode);
            if (state == null || "".equals(state)) {
                result = true;
            } else {
                result = Boolean.parseBoolean(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores a native boolean, so getStringPref on the same key would hit a type mismatch and
     * return "".
     */
    public static boolean putBooleanPref(Context context, String key, boolean value) {
        boolean re = false;
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
            prefsPrivateEditor.putBoolean(key, value);
            prefsPrivateEditor.commit();
            re = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Returns false when the key is missing, holds another type, or the lookup fails.
     */
    public static boolean getBooleanPref(Context context, String key) {
        boolean value = false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            value = sharedPreferences.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //快进速度的设置和读取
    public static int getFfSpeed(Context context) {
        // Unset or unparsable text gives speed 0.
        int ffSpeed = 0;
        try {
            String ffSpeedStr = getStringPref(context, "set_ff_speed");
            if (ffSpeedStr != null && !ffSpeedStr.equals("")) {
                ffSpeed = Integer.parseInt(ffSpeedStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ffSpeed;
    }

    public static boolean setFfSpeed(Context context, int ffSpeed) {
        return putStringPref(context, "set_ff_speed", ffSpeed + "");
    }


    //自定义自由导出尺寸测试用，测试数值
    public static boolean setSelfExportSizeTest(Context context, String value) {
        return putStringPref(context, "self_export_size_test_value", value);
    }

    /**
     * Returns the stored text, or "" when unset, since getStringPref never yields null.
     */
    public static String getSelfExportSizeTest(Context context) {
        String value = null;
        try {
            value = getStringPref(context, "self_export_size_test_value");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    //自定义自由导出不允许导出悬浮窗提示状态
    public static boolean setExportFloatUnallowTips(Context context, int value) {
        return putStringPref(context, "export_float_unallow_tips", "" + value);
    }


    //后台导出提示
    public static boolean shouldShowBackgroundExportTip(Context context) {
        // Starts false, so the first call and any parse failure both return false.
        boolean shouldShow = false;
        try {
            String count = VideoEditorPrefs.getStringPref(context, "background_export_tips");
            // The first call only seeds the counter at 0. A stored -1 keeps the tip off
            // permanently.
            if ("".equals(count)) {
                VideoEditorPrefs.setBackgroundExportTips(context, 0);
            } else {
                int value = Integer.parseInt(count);
                if (value == -1) {
                    shouldShow = false;
                } else {
                    value++;
                    VideoEditorPrefs.setBackgroundExportTips(context, value);
                    // The stored value goes 1, 2, 3, 4 (false), then 5, 6 and upward (true). Once
                    // the threshold is reached, the tip shows on every later call until -1 is
                    // stored.
                    if (value < 5) {
                        shouldShow = false;
                    } else {
                        shouldShow = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldShow;
    }

    public static boolean setBackgroundExportTips(Context context, int value) {
        return putStringPref(context, "background_export_tips", value + "");
    }


    //beproTask任务激活任务
    public static boolean isBeproActivateTask(Context context) {
        // Unset or non-"true" text reads as false, so the task counts as done only after the
        // setter stores true.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "bepro_activate_task");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBeproActivateTask(Context context, boolean value) {
        return putStringPref(context, "bepro_activate_task", "" + value);
    }


    //beproTask任务学习剪辑技能任务
    public static boolean isBeproLearnEditingSkillTask(Context context) {
        // Same read rule: false until "true" is stored.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "bepro_learn_editing_skill_task");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBeproLearnEditingSkillTask(Context context, boolean value) {
        return putStringPref(context, "bepro_learn_editing_skill_task", "" + value);
    }


    //beproTask任务学习剪辑技能子任务
    public static boolean isBeproLearnEditingSkillSubtask(Context context, int position) {
        // The position is appended to the key, so each subtask index has its own completion flag.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "bepro_learn_editing_skill_subtask_" + position);
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBeproLearnEditingSkillSubtask(Context context, boolean value, int position) {
        return putStringPref(context, "bepro_learn_editing_skill_subtask_" + position, "" + value);
    }


    //beproTask任务关注Facebook任务
    public static boolean isBeproFollowFacebookTask(Context context) {
        // False until the setter stores true under this key.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "bepro_follow_facebook_task");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBeproFollowFacebookTask(Context context, boolean value) {
        return putStringPref(context, "bepro_follow_facebook_task", "" + value);
    }


    //beproTask任务分享给朋友任务
    public static boolean isBeproSharedToFriendTask(Context context) {
        // Reads false when unset, like the other task flags.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "bepro_shared_to_friend_task");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBeproSharedToFriendTask(Context context, boolean value) {
        return putStringPref(context, "bepro_shared_to_friend_task", "" + value);
    }


    //beproTask任务观看视频广告任务
    public static boolean isBeproWatchVideoAdsTask(Context context) {
        // False unless "true" is stored.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "bepro_watch_video_ads_task");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBeproWatchVideoAdsTask(Context context, boolean value) {
        return putStringPref(context, "bepro_watch_video_ads_task", "" + value);
    }


    //新版素材中主题是否已下载
    public static boolean isNewThemeDownload(Context context) {
        // Unset reads as false.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "new_theme_download");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setNewThemeDownload(Context context, boolean value) {
        return putStringPref(context, "new_theme_download", "" + value);
    }

    //新版多段音乐标识
    public static boolean isNewMultiMusic(Context context) {
        // Unset reads as false.
        boolean result = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "new_multi_music");
            if (!"".equals(stringPref)) {
                result = Boolean.parseBoolean(stringPref);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setNewMultiMusic(Context context, boolean value) {
        return putStringPref(context, "new_multi_music", "" + value);
    }

    //设置和获硬编码器情况
    //硬件编码是否曾经成功过
    public static boolean setHwEncoderSuccessful(Context context, boolean value) {
        return putStringPref(context, "hw_encoder_successful", "" + value);
    }

    public static boolean isHwEncoderSuccessful(Context context) {
        // parseBoolean of "" is false, so an encoder with no stored record counts as never having
        // succeeded.
        boolean isSuccessful = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "hw_encoder_successful");
            isSuccessful = Boolean.parseBoolean(stringPref);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccessful;
    }

    //本次导出硬件编码是否出现异常
    public static boolean setHwEncoderErr(Context context, boolean value) {
        return putStringPref(context, "hw_encoder_err", "" + value);
    }

    public static boolean isHwEncoderErr(Context context) {
        boolean isErr = false;
        try {
            String stringPref = VideoEditorPrefs.getStringPref(context, "hw_encoder_err");
            // Unset reads as false, meaning no error has been recorded.
            isErr = Boolean.parseBoolean(stringPref);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isErr;
    }

    //获取和设置导出的提示计数
    public static int getHwEncoderErrTipCounter(Context context) {
        // Unset or unparsable text gives a count of 0.
        int temp = 0;
        try {
            String tempStr = getStringPref(context, "hw_encoder_err_tip_counter");
            if (tempStr != null && !tempStr.equals("")) {
                temp = Integer.parseInt(tempStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return temp;
    }

    //硬件编码出现过异常后，是否需要重置
    public static boolean setHwEncoderErrResetCounter(Context context, int value) {
        return putStringPref(context, "hw_encoder_err_reset_counter", value + "");
    }

    public static int getHwEncoderErrResetCounter(Context context) {
        int temp = 0;
        try {
            // Counter kept separately from the tip counter; unset reads as 0.
            String tempStr = getStringPref(context, "hw_encoder_err_reset_counter");
            if (tempStr != null && !tempStr.equals("")) {
                temp = Integer.parseInt(tempStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static boolean setHwEncoderErrTipCounter(Context context, int value) {
        return putStringPref(context, "hw_encoder_err_tip_counter", value + "");
    }

    public static boolean setContinuousLoginRewardsDays(Context context, int days) {
        return putStringPref(context, "continuous_login_rewards_days", "" + days);
    }

    public static int getContinuousLoginRewardsDays(Context context, int defValue) {
        // The parse here runs outside getStringPref's guard, and a parse failure keeps defValue.
        String days = getStringPref(context, "continuous_login_rewards_days");
        if (null != days && days.length() != 0) {
            try {
                defValue = Integer.parseInt(days);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public static boolean setContinuousLoginRewardsBeginDate(Context context, String dataString) {
        // String concatenation turns a null argument into the text "null", and that text is what
        // gets stored.
        return putStringPref(context, "continuous_login_rewards_begin_date", "" + dataString);
    }

    public static String getContinuousLoginRewardsBeginDate(Context context, String defValue) {
        // Any non-empty stored text replaces defValue without being checked as a date.
        String dataString = getStringPref(context, "continuous_login_rewards_begin_date");
        if (null != dataString && dataString.length() != 0) {
            defValue = dataString;
        }
        return defValue;
    }

    /**
     * 关闭推送
     *
     * @param context
     * @param isClose true:表示关闭
     * @return
     */
    public static boolean setContinuousLoginRewardsClosePush(Context context, boolean isClose) {
        return putStringPref(context, "continuous_login_rewards_close_push", "" + isClose);
    }

    /**
     * 是否关闭推送通知
     *
     * @param context
     * @param defValue
     * @return
     */
    public static boolean isContinuousLoginRewardsClosePush(Context context, boolean defValue) {
        try {
            // Boolean.parseBoolean maps "" and any text other than "true" to false.
            String isClose = getStringPref(context, "continuous_login_rewards_close_push");
            if (!"".equals(isClose)) {
                defValue = Boolean.parseBoolean(isClose);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * 关闭发放pro功能状态
     *
     * @param context
     * @param isGiveProFunc 是否发放pro功能状态
     * @return
     */
    public static boolean setContinuousLoginRewardsCloseGiveProFuncState(Context context, boolean isGiveProFunc) {
        return putStringPref(context, "continuous_login_rewards_close_give_pro_func_state", "" + isGiveProFunc);
    }

    /**
     * 是否是关闭发放pro功能状态
     *
     * @param context
     * @param defValue
     * @return
     */
    public static boolean isContinuousLoginRewardsCloseGiveProFuncState(Context context, boolean defValue) {
        try {
            // Parsed with the same parseBoolean rule as the close-push flag.
            String isGiveProFunc = getStringPref(context, "continuous_login_rewards_close_give_pro_func_state");
            defValue = Boolean.parseBoolean(isGiveProFunc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    //文件扫描通知开关的设置和读取
    public static int getFileScanNotificationOpen(Context context) {
        int optionID = 0;
        try {
            // Unset or unparsable text gives 0.
            String photoOption = getStringPref(context, "file_scan_notification_open_flag");
            if (photoOption != null && !photoOption.equals("")) {
                optionID = Integer.valueOf(photoOption);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionID;
    }

    public static boolean setFileScanNotificationOpen(Context context, int optionID) {
        return putStringPref(context, "file_scan_notification_open_flag", optionID + "");
    }

    public static boolean setFirstRunAppLoginDate(Context context, String dataString) {
        // A null argument is stored as the text "null" through concatenation.
        return putStringPref(context, "first_run_app_login_date_flag", "" + dataString);
    }

    public static String getFirstRunAppLoginDate(Context context, String defVal) {
        // Non-empty stored text replaces defVal as is.
        String value = getStringPref(context, "first_run_app_login_date_flag");
        if (null != value && value.length() != 0) {
            defVal = value;
        }
        return defVal;
    }

    public static boolean setTimetaskFileScanCurExecDate(Context context, String dataString) {
        return putStringPref(context, "timetask_file_scan_cur_exec_date", "" + dataString);
    }

    public static String getTimetaskFileScanCurExecDate(Context context, String defVal) {
        // Returns defVal until a non-empty execution date has been stored.
        String value = getStringPref(context, "timetask_file_scan_cur_exec_date");
        if (null != value && value.length() != 0) {
            defVal = value;
        }
        return defVal;
    }

    /**
     * 视频编码码率控制编号配置
     *
     * @param context
     * @param defaultValue
     * @return
     */
    public static int getRateControlId(Context context, int defaultValue) {
        // Uses the native int entry, so defaultValue comes back when the key is missing or the
        // read fails.
        int value = getIntPref(context, rateControlIdKey, defaultValue);
        return value;
    }

    public static boolean setRateControlId(Context context, int value) {
        return putIntPref(context, rateControlIdKey, value);
    }


    //快速设置提示
    public static boolean shouldShowFastSettingTip(Context context) {
        // Limit of 1: the fast-setting tip shows only on the first call.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = getStringPref(context, "click_fastSetting_with_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            putStringPref(context, "click_fastSetting_with_flag", "" + count);
        }
        return isShow;
    }


    /**
     * 全局设置提示
     *
     * @param context
     * @return
     */
    public static boolean shouldShowGlobalSettingTip(Context context) {
        // Show-once counter under its own key, with the same steps as the fast-setting tip.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = VideoEditorPrefs.getStringPref(context, "click_globalSetting_with_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            VideoEditorPrefs.putStringPref(context, "click_globalSetting_with_flag", "" + count);
        }
        return isShow;
    }


    /**
     * GIF页温馨提示--在这里您可以制作GIF动画
     *
     * @param context
     * @return
     */
    public static boolean shouldShowGifStrDrawTextTip(Context context) {
        // Limit of 1: returns true only on the first call, and unparsable text restarts the count
        // at 0.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = VideoEditorPrefs.getStringPref(context, "gif_str_draw_text_popbtn_window_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            VideoEditorPrefs.putStringPref(context, "gif_str_draw_text_popbtn_window_flag", "" + count);
        }
        return isShow;
    }

    /**
     * 添加主题时温馨提示
     *
     * @param context
     * @return
     */
    public static boolean shouldShowEditorThemeFullscreenTip(Context context) {
        // Limit of 1, stored under its own key.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = VideoEditorPrefs.getStringPref(context, "editor_theme_popbtn_window_fullscreen_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            VideoEditorPrefs.putStringPref(context, "editor_theme_popbtn_window_fullscreen_flag", "" + count);
        }
        return isShow;
    }


    /**
     * 语音变声温馨提示
     *
     * @param context
     * @return
     */
    public static boolean shouldShowVoiceChangeFullscreenTip(Context context) {
        // Limit of 1: shows once, then the stored count of 1 keeps it hidden.
        boolean isShow = false;
        int count = 0;
        try {
            String pop_count = VideoEditorPrefs.getStringPref(context, "config_voice_change_popbtn_window_fullscreen_flag");
            count = pop_count.equals("") ? 0 : Integer.parseInt(pop_count);
        } catch (Exception e) {
        }
        LogUtil.log("Prefs", "pop count=" + count);
        if (count < 1) {
            isShow = true;
        }
        if (isShow) {
            count++;
            VideoEditorPrefs.putStringPref(context, "config_voice_change_popbtn_window_fullscreen_flag", "" + count);
        }
        return isShow;
    }

    //保存简单主题的推荐素材
    public static boolean setEasyThemeRecommendMaterialList(Context context, String themeList) {
        // A null list is stored as "" so that no key removal happens.
        return putStringPref(context, "easy_theme_recommend_material_list_str", null == themeList ? "" : themeList);
    }

    // Settings screen: watermark (0 on, 1 off), export mode (0 background, 1 foreground) and whether it was
    // opened from the home page ("false" sends back goes to the home page).

    public static boolean setWatermark(Context context, int value) {
        return putIntPref(context, "setting_watermark", value);
    }

    public static int getWatermark(Context context) {
        return getIntPref(context, "setting_watermark", 0);
    }

    public static boolean setExportMode(Context context, int mode) {
        return putIntPref(context, "setting_export_mode", mode);
    }

    public static int getExportMode(Context context, int defValue) {
        return getIntPref(context, "setting_export_mode", defValue);
    }

    public static String getLaunchedFromMain(Context context) {
        return getStringPref(context, "launched_from_main");
    }
}
