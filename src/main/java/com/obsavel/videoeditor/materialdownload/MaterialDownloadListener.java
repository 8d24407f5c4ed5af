package com.obsavel.videoeditor.materialdownload;

/**
 * Told about a material download by {@link MaterialDownloadManager}, on the download's worker
 * thread. item is the download's {@link com.obsavel.videoeditor.gsonentity.SiteInfoBean}.
 */
public interface MaterialDownloadListener {

    void onDownloadProgress(Object item);

    void onDownloadFailed(Exception exception, String message, Object item);

    void onDownloadFinished(Object item);
}
