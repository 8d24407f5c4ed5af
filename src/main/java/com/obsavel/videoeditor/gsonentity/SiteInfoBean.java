package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * One material download: what is fetched (materialID, type, name, URL), where it goes
 * (sFilePath/sFileName), how far it got and its state. The download callbacks hand it to their
 * listener, and screens pass it on in a Bundle.
 */
public class SiteInfoBean implements Serializable {

    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISHED = 3;
    /** Set by the listeners when a download failed. */
    public static final int STATE_FAILED = 6;

    public String materialID;
    public int materialType;
    public String materialName;
    public int materialVerCode;
    public int materialOldVerCode;
    public String sURL;
    public String sFilePath;
    public String sFileName;
    public int fileSize;
    public int downloadLength;
    public int state;

    /**
     * Progress in tenths of a percent (0 to 1000); 0 while the size is unknown.
     */
    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) (downloadLength * 1000L / fileSize);
    }
}
