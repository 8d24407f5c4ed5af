package com.obsavel.videoeditor.config;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders and output file names. Folders live under one app folder on the primary
 * external storage (the app's files folder when no external storage is mounted), or in the app's
 * folder on a secondary storage. Methods taking a storage index use 1 for the primary storage,
 * 2 for the secondary one and any other value (callers pass 3) for the storage chosen with
 * {@link #setStorage(int)}. Every folder returned ends with a separator and is created on the way.
 */
public class PathConfig {

    private static final String APP_DIR = "VideoEditor";

    private static int currentStorage = 1;

    /** Music that comes with the app (theme music). */
    public static final String builtInMusicDir = getMusicDir();

    public static void setStorage(int storage) {
        currentStorage = storage == 2 ? 2 : 1;
    }

    public static int getStorage() {
        return currentStorage;
    }

    /** The app's folders are on the secondary storage. */
    public static boolean isUsingSecondStorage() {
        return currentStorage == 2;
    }

    private static String dir(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    private static String rootDir(int storage) {
        if (storage != 1 && storage != 2) {
            storage = currentStorage;
        }
        Context context = VideoEditorApplication.getInstance();
        if (storage == 2 && context != null) {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs.length > 1 && dirs[1] != null) {
                return dir(dirs[1]);
            }
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || context == null) {
            return dir(new File(Environment.getExternalStorageDirectory(), APP_DIR));
        }
        return dir(new File(context.getFilesDir(), APP_DIR));
    }

    private static String subDir(String parent, String name) {
        return dir(new File(parent, name));
    }

    /** Folder of the projects (work space) on the given storage. */
    public static String getDirPath(int storage) {
        return subDir(rootDir(storage), "workspace");
    }

    public static String getDirPath() {
        return getDirPath(3);
    }

    public static String getPath(int storage) {
        return getDirPath(storage);
    }

    public static String getProjectDir(int storage) {
        return getDirPath(storage);
    }

    public static String getWorkDir() {
        return getDirPath(3);
    }

    /** Temporary files; MediaDatabase keeps its working files here too. */
    public static String getTempDir(int storage) {
        return subDir(getDirPath(storage), ".temp");
    }

    public static String getTempPath(int storage) {
        return getTempDir(storage);
    }

    public static String getTempDirPath() {
        return getTempDir(3);
    }

    public static String getTempRootDir() {
        return getTempDir(3);
    }

    public static String getProjectFileName() {
        return getTempDir(3);
    }

    /** Intermediate files of the GIF tool's speed change (ffmpeg). */
    public static String getFfTempDir(int storage) {
        return subDir(getTempDir(storage), "ff");
    }

    public static String getFfPreviewDir(int storage) {
        return subDir(getDirPath(storage), "ffpreview");
    }

    public static String getFfExportDir(int storage) {
        return subDir(getDirPath(storage), "ffexport");
    }

    public static String getReverseTempDir(int storage) {
        return subDir(getTempDir(storage), "reverse");
    }

    public static String getReverseExportDir(int storage) {
        return subDir(getDirPath(storage), "reverse");
    }

    /** Exported videos. */
    public static String getOutputDir(int storage) {
        return subDir(rootDir(storage), "output");
    }

    public static String getOutputDirPath(int storage) {
        return getOutputDir(storage);
    }

    public static String getVideoOutputDir(int storage) {
        return getOutputDir(storage);
    }

    public static String getOutputPath(int storage) {
        return getOutputDir(storage);
    }

    /** Audio extracted from videos. */
    public static String getAudioOutputDir(int storage) {
        return subDir(rootDir(storage), "audio");
    }

    /** Photos and videos taken with the app's camera. */
    public static String getCaptureDir() {
        return subDir(rootDir(3), "capture");
    }

    /** Downloaded materials, one folder "&lt;id&gt;material/" each. */
    public static String getMaterialDir() {
        return subDir(rootDir(1), "material");
    }

    public static String getMaterialPath() {
        return getMaterialDir();
    }

    public static String getThemeDir() {
        return subDir(rootDir(1), "theme");
    }

    public static String getMusicDir() {
        return subDir(rootDir(1), "music");
    }

    public static String getThemeMusicDir() {
        return getMusicDir();
    }

    public static String getFontDir() {
        return subDir(rootDir(1), "font");
    }

    /**
     * "&lt;name&gt;_&lt;date&gt;&lt;extension&gt;" from the base of the given file name; without one the name
     * starts with "Audio" for type 1 and "Video" otherwise.
     */
    public static String buildFileName(Context context, String extension, String name, int type) {
        String base = name == null ? "" : new File(name).getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        if (base.trim().length() == 0) {
            base = type == 1 ? "Audio" : "Video";
        }
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return base + "_" + date + extension;
    }

    public static String buildFileName(Context context, String extension, String name) {
        return buildFileName(context, extension, name, 0);
    }

    public static String buildDefaultFileName(Context context, String extension, String name) {
        return buildFileName(context, extension, name, ".mp3".equalsIgnoreCase(extension) ? 1 : 0);
    }

    public static String buildNamedFileName(Context context, String extension, String name, int type) {
        return buildFileName(context, extension, name, type);
    }

    public static String createFileName(Context context, String extension, String name, int type) {
        return buildFileName(context, extension, name, type);
    }

    public static String createFileName(Context context, String extension, String name) {
        return buildFileName(context, extension, name, 0);
    }
}
