// Stand-in for the native video engine's settings (hl.productor, not served): plain static settings that keep what the app sets; the export-info switch is kept in preferences.
package hl.productor.fxlib;

import android.content.Context;
import android.os.Build;

public class FxConfig {

    // sizes
    public static int maxWidth = 1920;
    public static int maxHeight = 1088;
    public static int maxVideoWidth = 1920;
    public static int maxVideoHeight = 1088;
    public static int maxEncodeWidth = 1920;
    public static int maxEncodeHeight = 1088;
    public static int maxReverseResolution = 1080;
    public static int glWidth;
    public static int glHeight;
    public static int defaultGlWidth;
    public static int defaultGlHeight;
    public static int outputWidth = 1280;
    public static int outputHeight = 720;
    public static int outputWidthBak;
    public static int outputHeightBak;
    public static int defaultOutputWidth;
    public static int defaultOutputHeight;
    public static int lastOutputWidth;
    public static int lastOutputHeight;
    public static int originalOutputWidth;
    public static int originalOutputHeight;
    public static int outputHeightSquare = 480;
    public static int outputHeight4x3 = 480;
    public static int outputHeight16x9 = 480;
    public static int fixResolutionShort = 720;
    public static int fixResolutionLong = 1280;
    public static int fixResolutionShortBak;
    public static int fixResolutionLongBak;
    public static int fixWidthLowRatio = 480;
    public static int fixWidthMiddleRatio = 480;
    public static int fixWidthHighRatio = 480;
    public static boolean fixedRatio;
    public static boolean fixedRatioOutput;
    public static boolean useClipRatio;
    public static boolean useOriginalRatio;
    public static boolean needsResize;
    public static boolean isVerticalMode;
    public static boolean nonSquareMode;
    /** The device's report that it encodes 1080p: as a device that does. */
    public static boolean supports1080p = true;
    public static boolean enable1080pPro = true;
    public static boolean highResolutionEnabled;

    // background
    public static int backgroundColor = 0xff000000;
    public static int bgColor = 0xff000000;
    /** 2: black, the colour above. */
    public static int backgroundColorId = 2;
    public static int backgroundColorMode;
    public static int backgroundMode;
    public static int backgroundType;
    public static boolean backgroundFlag;
    public static boolean blurBackground;
    public static boolean isBlurBackground;
    public static boolean themeBackgroundEnabled;
    public static boolean useTransparency;

    // hardware decode / encode
    public static boolean videoHwEncode;
    public static boolean videoHwDecode;
    public static boolean videoHwEncodeBackup;
    public static boolean videoHwDecodeBackup;
    public static boolean videoHwEncodeSaved;
    public static boolean videoHwDecodeSaved;
    public static boolean videoHwEncodeEnable;
    public static boolean videoHwDecodeEnable;
    public static boolean videoHwEncodeEnableBak;
    public static boolean videoHwDecodeEnableBak;
    public static boolean videoHwDecodeEncodeAsymutexEnable;
    public static boolean video_hw_encode_enable;
    public static boolean video_hw_decode_enable;
    public static boolean video_hw_encode_enable_bak;
    public static boolean video_hw_decode_enable_bak;
    public static boolean video_hw_decode_encode_asymutex_enable;
    public static boolean hwEncodeEnabled;
    public static boolean hwDecodeEnabled;
    public static boolean hwEncodeConfigured;
    public static boolean hwEncodeFailed;
    public static boolean hwMuxerEnabled;
    public static boolean mali400Workaround;
    public static boolean glEnabled = true;

    // export
    public static int exportMode;
    public static int exportAdType;
    public static boolean exporting;
    public static boolean exportRendering;
    public static boolean exportOutputMode;
    public static boolean nonLinearEdit;
    public static boolean backgroundExport;
    public static boolean backgroundExportEnabled;
    public static boolean backgroundExportChecked;
    public static boolean backgroundExportFlag;
    public static boolean useBackgroundExport;
    public static boolean showExportAdTypeZero;
    public static boolean showExportAdTypeOne;
    public static boolean themeWatermark;
    public static boolean globalWatermark;

    // editor and preview
    public static int adChannel;
    public static boolean adChannelZeroEnabled;
    public static boolean adChannelOneEnabled;
    public static int initFlag;
    public static int settingConfigFlag;
    public static boolean renderThreadEnabled;
    public static boolean isRendering;
    public static boolean isPaused;
    public static boolean previewFlag;
    public static boolean previewPrepared;
    public static boolean needRefresh;
    public static boolean refreshRequested;
    public static boolean isTextMode;
    public static boolean isTextUpdated;
    public static boolean textChanged;
    public static boolean showDuration;
    public static boolean clipVolumeBySegment;
    public static boolean independentVolume;
    public static boolean perSoundVolume;

    private static int bitrateMode;

    public static int getBitrateMode() {
        return bitrateMode;
    }

    public static void setBitrateMode(int mode) {
        bitrateMode = mode;
    }

    public static boolean isShowExportInfo(Context context) {
        return context.getSharedPreferences("FxConfig", Context.MODE_PRIVATE)
                .getBoolean("show_export_info", false);
    }

    public static void setShowExportInfo(Context context, boolean show) {
        context.getSharedPreferences("FxConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("show_export_info", show).apply();
    }

    /** The export runs through MediaCodec and MediaMuxer, which need API 18. */
    public static boolean isBackgroundExportSupported(Context context) {
        return Build.VERSION.SDK_INT >= 18;
    }
}
