package com.obsavel.videoeditor.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obsavel.videoeditor.tool.ToastUtil;
import com.videoeditor.videomaker.photos.music.pictures.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: existence and usability checks, folders, copy/move/delete, names and extensions, sizes, content Uris to paths, free
 * space, manifest meta-data.
 */
public class FileUtil {

    private static final long KB = 1024L;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    // ---- existence and folders

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static void makeDirs(String dirPath) {
        if (dirPath != null) {
            new File(dirPath).mkdirs();
        }
    }

    /** Deletes the file, or the folder with everything in it; true when nothing is left at the path. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        deleteRecursively(file);
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    // ---- checks of a file the user opened: true means it cannot be used, and (unless silent) the user was told

    /** The file is gone. */
    public static boolean isFileMissing(Context context, String path, boolean silent) {
        if (exists(path)) {
            return false;
        }
        if (!silent) {
            ToastUtil.show(R.string.unvailable_video);
        }
        return true;
    }

    /** The file is gone or empty. */
    public static boolean isInvalidFile(Context context, String path, boolean silent) {
        if (exists(path) && getFileSize(path) > 0) {
            return false;
        }
        if (!silent) {
            ToastUtil.show(R.string.unvailable_video);
        }
        return true;
    }

    public static boolean handleSpecialFile(Context context, String path, boolean silent) {
        return isInvalidFile(context, path, silent);
    }

    /** The file holds no video track this device can read, so it would have to be converted first. */
    public static boolean checkNeedConvert(Context context, String path, boolean silent) {
        if (isInvalidFile(context, path, silent)) {
            return true;
        }
        String hasVideo = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        } catch (RuntimeException e) {
            // not a readable media file
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to do
            }
        }
        if ("yes".equals(hasVideo)) {
            return false;
        }
        if (!silent) {
            ToastUtil.show(R.string.unregnizeformat);
        }
        return true;
    }

    // ---- copy, move, write

    /** False when the file could not be read or written whole; no partial copy is left then. */
    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(sourcePath);
            write(in, targetPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /** Moves the file, copying it when a rename across folders or volumes is refused. */
    public static void moveFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        if (target.exists()) {
            target.delete();
        }
        if (!source.renameTo(target)) {
            copyFile(sourcePath, targetPath);
            if (target.exists() && target.length() == source.length()) {
                source.delete();
            }
        }
    }

    /** Copies a raw resource of the app to the given file. */
    public static void copyRawFile(Context context, int rawResId, String targetPath) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            write(in, targetPath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
    }

    /** Copies an asset file of the app to the given file. */
    public static void copyAssetFile(Context context, String assetPath, String targetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            write(in, targetPath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
    }

    /** Saves the bitmap as PNG when the path ends in .png, otherwise as JPEG of the given quality. */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return;
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            makeParentDirs(path);
            out = new FileOutputStream(path);
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void write(InputStream in, String targetPath) throws IOException {
        makeParentDirs(targetPath);
        OutputStream out = new FileOutputStream(targetPath);
        try {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // A partial file would pass for a complete copy, so it is removed.
            close(out);
            new File(targetPath).delete();
            throw e;
        } finally {
            close(out);
        }
    }

    private static void makeParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** The whole number written in the file, or 0 when it is missing or holds none. */
    public static int readIntFromFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            close(reader);
        }
    }

    // ---- names and paths

    /** The last part of the path: /a/b/clip.mp4 gives clip.mp4. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The folder part of the path, without the last separator: /a/b/clip.mp4 gives /a/b. */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** The extension without its dot: clip.mp4 gives mp4, a name without one gives "". */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /** The path without the extension of its last part: /a/b/clip.mp4 gives /a/b/clip. */
    public static String removeExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? path : path.substring(0, dot);
    }

    public static String stripExtension(String path) {
        return removeExtension(path);
    }

    /** The file name without folder and extension: /a/b/clip.mp4 gives clip. */
    public static String getBaseName(String path) {
        return removeExtension(getFileName(path));
    }

    public static String getFileNameNoExtension(String path) {
        return getBaseName(path);
    }

    public static String getFileNameNoExt(String path) {
        return getBaseName(path);
    }

    public static String getNameWithoutExtension(String path) {
        return getBaseName(path);
    }

    /**
     * A folder path given by another app in usable form: without a file:// prefix, with escaped characters
     * decoded and ending in a separator.
     */
    public static String encodePath(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        String path = dirPath;
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        path = Uri.decode(path);
        return path.endsWith("/") ? path : path + "/";
    }

    /** The app's private files folder. */
    public static String getAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // ---- sizes

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * The size in the largest of GB, MB, KB and B that is no larger than maxUnit and gives at least 1, with two
     * decimals: 1536 MB with maxUnit 1 GB gives 1.50GB.
     */
    public static String formatSize(long bytes, long maxUnit) {
        long[] units = {GB, MB, KB};
        String[] names = {"GB", "MB", "KB"};
        for (int i = 0; i < units.length; i++) {
            if (units[i] <= maxUnit && bytes >= units[i]) {
                return String.format(Locale.US, "%.2f%s", (double) bytes / units[i], names[i]);
            }
        }
        return bytes + "B";
    }

    public static String formatFileSize(long bytes, long maxUnit) {
        return formatSize(bytes, maxUnit);
    }

    /** Free space in MB of the volume holding the path. */
    public static double getFreeSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            return (double) stat.getAvailableBytes() / MB;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    // ---- Uris

    /** The file path behind a file:// or content:// Uri, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] parts = documentId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && parts.length == 2
                    && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            if ("com.android.providers.media.documents".equals(authority) && parts.length == 2) {
                Uri contentUri;
                if ("image".equals(parts[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{parts[1]});
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(documentId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        return queryDataColumn(context, uri, null, null);
    }

    public static String getSendPathFromUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getPathFromStreamUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // the provider has no such column or refuses the query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---- app

    /** The app's manifest meta-data value under key, or defaultValue when absent. */
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default
        }
        return defaultValue;
    }
}
