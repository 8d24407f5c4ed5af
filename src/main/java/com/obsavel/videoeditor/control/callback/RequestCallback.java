package com.obsavel.videoeditor.control.callback;

/**
 * Answer of a server request: the response body on success, or an error text.
 */
public interface RequestCallback {

    void onSuccess(Object result);

    void onFailed(String error);
}
