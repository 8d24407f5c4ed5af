/*
 * Shows the terms and privacy web page in a WebView under a toolbar titled for it. The toolbar's
 * up arrow closes the screen.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.videoeditor.videomaker.photos.music.pictures.R;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The terms and privacy page, opened from the settings; its address is ConfigServer's terms_privacy page.
 */
public class SettingTermsPrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_terms_privacy);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The icon is set after the action bar enables its up button, replacing the icon that call
        // installs.
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        ((WebView) findViewById(R.id.webview)).loadUrl(ConfigServer.getWebPageUrl("terms_privacy"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
