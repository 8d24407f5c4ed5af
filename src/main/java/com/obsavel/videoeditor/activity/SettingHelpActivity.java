/*
 * Builds a help page URL from ConfigServer.getAdsUrl(), the fixed getSettingHelp part and the
 * shared VideoEditorApplication.language, and picks the WebView's cache mode from the network
 * state. The back key walks the WebView's history before leaving.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class SettingHelpActivity extends BaseActivity {

    private String url;
    private Context context;
    private WebView webView;
    private Toolbar toolbar;
    private Handler handler;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        context = this;
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow finishes at once and skips the WebView history that onKeyDown
            // walks for the back key.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupViews() {
        // VideoEditorApplication.language is a shared static field that HomeLikeUsAndFAQActivity
        // also sets. For example, with the language "en" the URL ends in getSettingHelp&lang=en.
        url = ConfigServer.getAdsUrl() + "getSettingHelp" + "&lang=" + VideoEditorApplication.language;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_help_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        // When online, the page is always fetched fresh. When offline, only a cached copy can be
        // shown, so nothing appears unless the page was cached earlier.
        if (AdStatusUtil.isNetworkConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }


        LogUtil.log("dev", "url=" + url);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView's pages, and only when there is no earlier
        // page does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
