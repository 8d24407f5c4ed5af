/*
 * Each request method builds a BaseRequestParam holding only an action id and hands it to send,
 * which registers an answer callback on the shared VSCommunityRequest instance and then starts the
 * request. The static codes are not written here; they are plain fields shared by the whole app
 * and read 0 until something assigns them.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.videoeditor.control.callback.RequestCallback;

/**
 * The server's cache codes (a changed code means the cached data of that kind is stale) and the
 * material version codes, filled by the home page from the server's answers, and the requests that
 * ask the server for them.
 */
public class CacheController {

    /**
     * Plain static ints with no locking or volatile, so they are meant to be set and read from one
     * thread; each starts at 0.
     */
    public static int adCacheCode;
    public static int advertCacheCode;
    public static int stickerCacheCode;
    public static int discoverCacheCode;
    public static int materialCacheCode;
    public static int materialArCacheCode;
    public static int materialFaceCacheCode;
    public static int materialFxCacheCode;
    public static int materialMusicCacheCode;
    public static int materialSoundCacheCode;
    public static int materialSubtitleCacheCode;
    public static int materialThemeCacheCode;
    public static int newComerCacheCode;
    public static int materialOperationCacheCode;

    /**
     * Version codes of each material kind; like the cache codes above, 0 means none was stored
     * yet.
     */
    public static int themeVerCode;
    public static int soundVerCode;
    public static int fxVerCode;
    public static int musicVerCode;
    public static int subtitleVerCode;
    public static int subtitleStyleVerCode;

    public static void requestAdvertCacheCode(Context context, RequestCallback callback) {
        request(context, "/cacheCodeClient/getAdvertCacheCode.htm", callback);
    }

    public static void requestCacheCodes(Context context, RequestCallback callback) {
        request(context, "/cacheCodeClient/getCacheCodes.htm", callback);
    }

    public static void requestMaterialUpdateInfo(Context context, RequestCallback callback) {
        request(context, "/materialClient/getMaterialUpdateInfo.htm", callback);
    }

    public static void requestVerCodes(Context context, RequestCallback callback) {
        request(context, "/materialClient/getMaterialVerCodes.htm", callback);
    }

    /**
     * The parameter carries nothing but the action id, so all four requests differ only in the
     * server path.
     */
    private static void request(Context context, String actionId, RequestCallback callback) {
        BaseRequestParam param = new BaseRequestParam();
        param.setActionId(actionId);
        send(context, param, callback);
    }

    /** Sends the request; the callback gets the server's answer, or the error text on failure. */
    static void send(Context context, BaseRequestParam param, final RequestCallback callback) {
        VSCommunityRequest request = VSCommunityRequest.getInstance();
        // sendRequest gets only the action id, so the parameter and the callback reach the request
        // instance beforehand through putParam.
        request.putParam(param, context, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int code, String result) {
                // Only code 1 counts as success; any other code, e.g. 0, passes the result string
                // to onFailed as the error text. The callback is called without a null check, so
                // it must not be null.
                if (code == 1) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(result);
                }
            }
        });
        request.sendRequest(param.getActionId());
    }
}
