/*
 * Shows a web form in a custom WebView inside a pull-to-refresh layout, choosing the like-us or
 * FAQ form from the intent's from_type_into_web extra. setupViews configures the WebView, installs
 * a video chrome client whose fullscreen callback switches window flags and orientation, and
 * starts the load with the spinner on. RefreshWebViewClient turns the spinner on for each
 * navigation and off when a page finishes, and on an error swaps in the no-data layout, whose
 * button hides it again and reloads. A scroll listener added in onStart allows pull-to-refresh
 * only while the page is scrolled to the top.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.UmWebviewClient;
import com.obsavel.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.util.AdStatusUtil;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class HomeLikeUsAndFAQActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private Toolbar toolbar;
    private VsCommunityWebView webView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressWheel progressWheel;
    private RelativeLayout noDataLayout;
    /**
     * The default form, used unchanged when the extra is neither 0 nor 1.
     */
    private String url = ConfigServer.getWebPageUrl("like_us");
    private Handler handler;
    private ViewTreeObserver.OnScrollChangedListener OnScrollChangedListener;
    private VsCommunityVideoWebChromeClient videoChromeClient;
    /**
     * True while the no-data layout replaces the WebView; showNoData and hideNoData keep it in
     * step with the visibility swap.
     */
    boolean errorShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_us_and_faq);
        context = this;
        // Stores the language in the shared static VideoEditorApplication.language, which
        // SettingHelpActivity reads to build its help URL.
        VideoEditorApplication.language = AdStatusUtil.getLanguage(context);
        setupViews();
    }

    @Override
    public void onRefresh() {
        // Re-enables the layout in case the scroll listener disabled it. The spinner then stays on
        // until onPageFinished turns it off.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        webView.reload();
    }

    public void setupViews(){
        // A missing extra reads as 0, so the like-us form is the fallback.
        int type = getIntent().getIntExtra("from_type_into_web", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (type == 0){
            toolbar.setTitle(getResources().getString(R.string.like_us));
            url = ConfigServer.getWebPageUrl("like_us");
        } else if (type == 1) {
            toolbar.setTitle(getResources().getString(R.string.faq));
            url = ConfigServer.getWebPageUrl("faq");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // All four colours are the same, so the spinner does not cycle through colours.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        handler = new Handler();
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_discover);
        Button reBtn = (Button) findViewById(R.id.btn_reload_material_list);
        reBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideNoData();
                webView.reload();
            }
        });
        webView = (VsCommunityWebView) findViewById(R.id.webview_discover);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath("/data/data/" + getPackageName()
                + "/databases/");
        // A cached copy is used whenever one exists, even if it is stale; the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);//自动播放
        }
        //设置js 可以直接开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);
        // Setup video chrome client with custom views
        final int NormalOnlineVideoLayout = R.layout.view_loading_video;
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(
                NormalOnlineVideoLayout, null);
        videoChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            // Page progress is not shown
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        videoChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen adds the fullscreen and keep-screen-on flags, dims the
                // system bars and forces landscape. Leaving clears both flags and forces portrait,
                // not whatever orientation was in use before.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    // Orientation is requested only when it differs from the current request, so a
                    // repeated toggle does not request it again.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }

        });
        webView.setWebChromeClient(videoChromeClient);
        webView.setWebViewClient(new RefreshWebViewClient());
        // loadWebUrl turns the spinner on before the load, and onPageFinished turns it off.
        loadWebUrl(webView, url);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only at the top of the page. For example, scrollY 0
                // enables it, while scrollY 240 disables it so that a downward swipe scrolls the
                // form instead.
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

        };
        OnScrollChangedListener = onScrollChangedListener;
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    protected void onStop() {
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(OnScrollChangedListener);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadWebUrl(WebView webView, String url) {
        refreshLayout.setRefreshing(true);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the application helper; this override never walks the WebView's page
        // history.
        VideoEditorApplication.finishActivity(this);
    }

    @Override
    protected void onResume() {
        // The WebView is resumed and paused together with the activity, alongside the analytics
        // session calls.
        webView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped before the WebView is destroyed; the null check covers a WebView that
        // was never assigned.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    private class RefreshWebViewClient extends UmWebviewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation inside the page turns the spinner on again, and onPageFinished turns
            // it off.
            refreshLayout.setRefreshing(true);
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Re-sends the form data automatically when a posted page is reloaded, instead of
            // leaving the reload unsent.
            resend.sendToTarget();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // An error hides the WebView behind the no-data layout. Its reload button calls
            // hideNoData before reloading.
            showNoData();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refreshLayout.setRefreshing(false);
        }
    }

    protected void showNoData() {
        webView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        errorShown = true;
    }


    protected void hideNoData() {
        noDataLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorShown = false;
    }
}
