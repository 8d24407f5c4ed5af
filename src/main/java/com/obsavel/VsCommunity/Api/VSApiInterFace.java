package com.obsavel.VsCommunity.Api;

/**
 * Answer of a server request sent through VSCommunityRequest.
 */
public interface VSApiInterFace {

    /**
     * @param actionId the request's action path
     * @param code     1 when the server answered, 0 when the request failed
     * @param result   the server's answer, or the error text
     */
    void VideoShowActionApiCallBake(String actionId, int code, String result);
}
