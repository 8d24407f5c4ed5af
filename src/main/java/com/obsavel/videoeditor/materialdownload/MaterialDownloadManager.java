/*
 * Two static maps are keyed by the material id as a string: tasks holds a SiteInfoBean for each
 * material seen, and listeners holds the one listener each running download reports to. The public
 * entry points and the listener lookups lock on the class, while download, fetch and unzip run
 * unlocked on the worker thread and write the bean's fields directly. Whether a material is on the
 * device depends only on whether its save path exists, not on the preferences record. The worker
 * removes the listener on finish or failure, so each outcome is reported once.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads materials. Each download runs on its own worker thread: the zip at the material's
 * down_zip_url (and its music zip, if any) is fetched with HttpURLConnection and unpacked into
 * "&lt;material folder&gt;&lt;id&gt;material/"; a music material (type 7) is one file kept at
 * {@link Material#getMusicPath()}. Progress, end and failure go to the listener of the download.
 * Finished materials are recorded, with their save path, in the "material_downloads" preferences
 * (JSON by material id).
 */
public class MaterialDownloadManager {

    /**
     * Package-private so that MaterialDao reads the same preferences file.
     */
    static final String PREFS_NAME = "material_downloads";
    private static final int MUSIC_TYPE = 7;

    /**
     * Entries are never removed here. A failed task stays with STATE_FAILED until the next
     * downloadMaterials call replaces it with a fresh bean.
     */
    private static final Map<String, SiteInfoBean> tasks = new HashMap<String, SiteInfoBean>();
    /**
     * One listener per id; a later call replaces the earlier one, which then hears nothing more.
     */
    private static final Map<String, MaterialDownloadListener> listeners = new HashMap<String, MaterialDownloadListener>();

    /**
     * Keeps the materials that are not on the device yet as pending downloads.
     */
    public static synchronized void registerMaterials(Context context, ArrayList<Material> materials) {
        for (Material material : materials) {
            String id = String.valueOf(material.getId());
            // A task that is already known is kept as it is, so the state of a running download is
            // not reset.
            if (!isOnDevice(material) && !tasks.containsKey(id)) {
                tasks.put(id, createTask(material));
            }
        }
    }

    /**
     * Starts downloading every material that is neither on the device nor downloading, and has an
     * address to fetch; a download already running reports to this listener from now on.
     */
    public static synchronized void downloadMaterials(MaterialDownloadListener listener, List<Material> materials) {
        for (final Material material : materials) {
            if (isOnDevice(material)) {
                continue;
            }
            String id = String.valueOf(material.getId());
            SiteInfoBean task = tasks.get(id);
            // A running download is not started twice; only its listener is swapped.
            if (task != null && task.state == SiteInfoBean.STATE_DOWNLOADING) {
                listeners.put(id, listener);
                continue;
            }
            // With no address nothing is fetched. A new material still gets a pending task, but a
            // known one, such as a failed task, is left unchanged.
            if (material.getDown_zip_url() == null || material.getDown_zip_url().length() == 0) {
                if (task == null) {
                    tasks.put(id, createTask(material));
                }
                continue;
            }
            // Each start gets a fresh bean, so a retry begins with downloadLength 0 and its old
            // state dropped.
            final SiteInfoBean bean = createTask(material);
            bean.state = SiteInfoBean.STATE_DOWNLOADING;
            tasks.put(id, bean);
            listeners.put(id, listener);
            // The thread starts while this method holds the class lock, so the worker's first
            // listener lookup may wait until the loop ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(material, bean);
                }
            }).start();
        }
    }

    /**
     * Brings the download state of the listed materials up to date: one on the device is recorded
     * as finished, one still downloading reports to this listener from now on.
     */
    public static synchronized void refreshDownloadStates(MaterialDownloadListener listener, ArrayList<Material> materials) {
        if (materials == null) {
            return;
        }
        for (Material material : materials) {
            String id = String.valueOf(material.getId());
            SiteInfoBean task = tasks.get(id);
            // The disk check wins over the task state: a material found at its save path is marked
            // finished, and its save_path is filled in.
            if (isOnDevice(material)) {
                if (task == null) {
                    task = createTask(material);
                    tasks.put(id, task);
                }
                task.state = SiteInfoBean.STATE_FINISHED;
                material.setSave_path(savePath(material));
            } else if (task != null && task.state == SiteInfoBean.STATE_DOWNLOADING) {
                listeners.put(id, listener);
            }
        }
    }

    /**
     * Free bytes on the storage that holds the materials.
     */
    public static long getAvailableSpace() {
        StatFs statFs = new StatFs(PathConfig.getMaterialDir());
        // The long variants keep the product of block count and block size from overflowing on
        // large storage.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    private static SiteInfoBean createTask(Material material) {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = String.valueOf(material.getId());
        bean.materialType = material.getMaterial_type();
        bean.materialName = material.getMaterial_name();
        bean.materialVerCode = material.getVer_code();
        // The old version code comes from the record of an earlier finished download; with no
        // record it stays 0.
        String recorded = prefs().getString(bean.materialID, null);
        if (recorded != null) {
            bean.materialOldVerCode = new Gson().fromJson(recorded, Material.class).getVer_code();
        }
        bean.sURL = material.getDown_zip_url();
        String materialDir = PathConfig.getMaterialDir();
        // savePath appends the id straight to getMaterialDir, so that path carries its own
        // trailing character. It is cut here, and File(sFilePath, sFileName) joins the parts with
        // a separator again.
        bean.sFilePath = materialDir.substring(0, materialDir.length() - 1);
        bean.sFileName = bean.materialID + ".zip";
        bean.state = SiteInfoBean.STATE_NONE;
        return bean;
    }

    /**
     * Music becomes one mp3 file. Any other type becomes a folder named id plus "material", e.g.
     * id 42 gives "<material folder>42material".
     */
    private static String savePath(Material material) {
        if (material.getMaterial_type() == MUSIC_TYPE) {
            return material.getMusicPath();
        }
        return PathConfig.getMaterialDir() + material.getId() + "material";
    }

    private static boolean isOnDevice(Material material) {
        // The target appears only through the final rename in download, so a partly unpacked
        // material is not counted as present.
        return new File(savePath(material)).exists();
    }

    private static SharedPreferences prefs() {
        return VideoEditorApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only peeks, for progress reports; takeListener removes the entry, so the finish or failure
     * goes out once.
     */
    private static synchronized MaterialDownloadListener listenerOf(SiteInfoBean bean) {
        return listeners.get(bean.materialID);
    }

    private static synchronized MaterialDownloadListener takeListener(SiteInfoBean bean) {
        return listeners.remove(bean.materialID);
    }

    private static void download(Material material, SiteInfoBean bean) {
        File zip = new File(bean.sFilePath, bean.sFileName);
        File target = new File(savePath(material));
        // Non-music materials unpack into this temporary sibling first, so the real target never
        // holds a half-built folder.
        File unpacked = new File(bean.sFilePath, bean.materialID + "material.tmp");
        try {
            fetch(bean.sURL, zip, bean);
            if (material.getMaterial_type() == MUSIC_TYPE) {
                // A music download is not unpacked; the fetched file is simply renamed to the mp3
                // path.
                if (!zip.renameTo(target)) {
                    throw new IOException("cannot move " + zip + " to " + target);
                }
            } else {
                // Clears leftovers of an earlier failed attempt so that stale files do not mix
                // into this one.
                deleteAll(unpacked);
                unzip(zip, unpacked);
                zip.delete();
                String musicUrl = material.getDown_zip_music_url();
                if (musicUrl != null && musicUrl.length() > 0) {
                    // The music zip reuses the same zip file and bean, so fileSize and progress
                    // restart for this second fetch. It unpacks into the same folder, where it can
                    // overwrite entries with the same name.
                    fetch(musicUrl, zip, bean);
                    unzip(zip, unpacked);
                    zip.delete();
                }
                // The folder becomes the target only after every part is unpacked, so a failure
                // before this point leaves no target.
                if (!unpacked.renameTo(target)) {
                    throw new IOException("cannot move " + unpacked + " to " + target);
                }
            }
            material.setSave_path(target.getAbsolutePath());
            // The record is written only after the rename, with save_path set, so every recorded
            // material points at a finished target.
            prefs().edit().putString(bean.materialID, new Gson().toJson(material)).apply();
            bean.state = SiteInfoBean.STATE_FINISHED;
            MaterialDownloadListener listener = takeListener(bean);
            if (listener != null) {
                listener.onDownloadFinished(bean);
            }
        } catch (Exception e) {
            // Removes the partial zip and temporary folder; a target already renamed into place is
            // left.
            zip.delete();
            deleteAll(unpacked);
            bean.state = SiteInfoBean.STATE_FAILED;
            MaterialDownloadListener listener = takeListener(bean);
            if (listener != null) {
                listener.onDownloadFailed(e, e.getMessage(), bean);
            }
        }
    }

    private static void fetch(String address, File file, SiteInfoBean bean) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Only a 200 response is accepted; anything else fails the whole download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            // getContentLength is -1 when the server sends no length, and getProgress then reports
            // 0 throughout.
            bean.fileSize = connection.getContentLength();
            bean.downloadLength = 0;
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bean.downloadLength += count;
                    // Reports only when the whole percent changes, e.g. 3,500 of 10,000 bytes
                    // gives getProgress 350 and percent 35. A known size thus yields at most about
                    // 101 calls per fetch, and an unknown size yields one.
                    int percent = bean.getProgress() / 10;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        MaterialDownloadListener listener = listenerOf(bean);
                        if (listener != null) {
                            listener.onDownloadProgress(bean);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void unzip(File zip, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                String path = file.getCanonicalPath();
                // Rejects any entry whose canonical path leaves the folder, e.g. "../x". The added
                // separator stops a sibling such as "42material.tmpX" from passing the prefix
                // test.
                if (!path.equals(folder.getCanonicalPath()) && !path.startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside " + folder + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates parent folders for entries whose folders are not listed as separate
                // entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void deleteAll(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Failed
        // deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** The downloaded material of this id, or null when none is recorded. */
    public static SiteInfoBean getMaterialById(int id) {
        String recorded = prefs().getString(String.valueOf(id), null);
        // The bean is rebuilt from the record, not taken from tasks. Its state is STATE_NONE, and
        // its old version code equals ver_code because createTask reads the same record.
        return recorded == null ? null : createTask(new Gson().fromJson(recorded, Material.class));
    }

    /** The downloaded materials of this type, as recorded when each download finished. */
    public static List<Material> getMaterialsByType(int type) {
        List<Material> materials = new ArrayList<Material>();
        for (Object recorded : prefs().getAll().values()) {
            // The cast relies on this preferences file holding only the JSON strings written by
            // download.
            Material material = new Gson().fromJson((String) recorded, Material.class);
            if (material.getMaterial_type() == type) {
                materials.add(material);
            }
        }
        return materials;
    }
}
