/*
 * Sends one POST per action id in two steps, and the caller must make them in order. First,
 * putParam stores the parameter object and its callback in two maps under the action id. Then
 * sendRequest with that id takes both out and starts a new thread. That thread sends the Gson JSON
 * of the parameters and posts the answer, or the error text, to the main looper, so the callback
 * runs on the UI thread. Both maps are shared by every caller and are only touched while holding
 * the instance's lock.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.entity.BaseRequestParam;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the app's server (ConfigServer's address): putParam keeps a request's parameters and
 * callback under its action id, sendRequest posts the parameters as JSON on a worker thread and answers
 * the callback on the main thread.
 */
public class VSCommunityRequest {

    private static VSCommunityRequest instance;

    private final Map<String, BaseRequestParam> params = new HashMap<>();
    private final Map<String, VSApiInterFace> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized VSCommunityRequest getInstance() {
        if (instance == null) {
            instance = new VSCommunityRequest();
        }
        return instance;
    }

    /**
     * A second call with the same action id before sendRequest replaces the earlier parameters and
     * callback, so only the last pair is sent and answered.
     */
    public synchronized void putParam(BaseRequestParam param, Context context, VSApiInterFace callback) {
        params.put(param.getActionId(), param);
        callbacks.put(param.getActionId(), callback);
    }

    public void sendRequest(final String actionId) {
        final BaseRequestParam param;
        final VSApiInterFace callback;
        // Removing under the lock means each stored request is sent at most once, even if
        // sendRequest is called twice for the same id.
        synchronized (this) {
            param = params.remove(actionId);
            callback = callbacks.remove(actionId);
        }
        // An id that was never stored, or was already sent, ends here and no callback is called.
        if (param == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                try {
                    result = post(serverUrl(actionId), new Gson().toJson(param));
                    code = 1;
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // callback never gets a null result.
                    result = String.valueOf(e.getMessage());
                    code = 0;
                }
                final int answerCode = code;
                final String answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.VideoShowActionApiCallBake(actionId, answerCode, answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String serverUrl(String actionId) {
        String base = ConfigServer.getVSZoneUrl();
        // Drops one slash where both sides have one, e.g. base "api/" and id "/list" give
        // "api/list". In every other case the two are joined as they are.
        if (base.endsWith("/") && actionId.startsWith("/")) {
            return base + actionId.substring(1);
        }
        return base + actionId;
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is thrown as "HTTP " plus the code, e.g. "HTTP 500", which
            // sendRequest then reports with code 0.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
