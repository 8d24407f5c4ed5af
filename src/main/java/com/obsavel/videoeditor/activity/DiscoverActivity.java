/*
 * Hosts web content in a WebView with pull-to-refresh, a no-data fallback, fullscreen video and an
 * address bar that loads typed URLs. onCreate takes the start URL from the intent, defaulting to
 * the configured zone URL plus the discover path, then builds the views and subscribes to event
 * bus codes that hide or show the app bar. DiscoverWebClient drives the refresh spinner, the
 * toolbar title and the back-to-main menu item as pages finish. JsEventBridge lets page script
 * report analytics events, which it posts to the main thread. Back walks WebView history until the
 * start URL is reached, then leaves the screen.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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
import com.obsavel.videoeditor.event.EditorEventBus;
import com.obsavel.videoeditor.event.BusEventHandler;
import com.obsavel.videoeditor.event.EditorEvent;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class DiscoverActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private VsCommunityWebView webView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog = null;
    private Handler handler;

    // scroll handling
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    // parsed string url properties
    private final String discoverUrl = "content/discover.html";
    private final String videoUrl = "content/discover/video.html";
    private final String articleUrl = "content/discover/article.html";

    // progress handling
    private boolean isFirstLoad = true;
    private ProgressWheel progressWheel;

    // nodata handling
    private RelativeLayout noDataLayout;
    boolean noDataShown;

    // discover event listeners
    private Toolbar toolbar;
    /**
     * The same instance is registered and unregistered, so the bus can match it on removal.
     */
    private AppBarListener appBarListener = new AppBarListener();

    // cache back url for back operation
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Read by onPrepareOptionsMenu. It is true while the finished page lies outside vsZoneUrl.
     */
    private Boolean showBackButton = false;

    private VsCommunityVideoWebChromeClient webChromeClient;

    /**
     * Start URL, and also the marker onBackPressed uses to stop walking WebView history.
     */
    private String initialUrl;
    private String vsZoneUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover);

        context = this;

        vsZoneUrl = ConfigServer.getVSZoneUrl();
        // Plain string concatenation, so the configured zone URL has to carry its own trailing '/'
        // for the path to join correctly.
        initialUrl = vsZoneUrl + discoverUrl;

        VideoEditorApplication.adStatus = AdStatusUtil.getAdStatus(context);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A caller-supplied url extra replaces the discover page, and the default is kept when
            // the key is absent.
            initialUrl = extras.getString("url", initialUrl);

            boolean readyToDiscover = extras.getBoolean("is_from_discover", false);
            // Only launches not flagged as coming from discover reset discoverStartTime, so
            // relaunches from within the section keep the earlier timestamp.
            if (!readyToDiscover) {
                VideoEditorApplication.discoverStartTime = System.currentTimeMillis();
            }
        }

        initViews();

        registerEvents();
    }

    // 31 hides the app bar, 32 shows it
    private void registerEvents() {
        EditorEventBus.getInstance().register(Integer.valueOf(31), appBarListener);
        EditorEventBus.getInstance().register(Integer.valueOf(32), appBarListener);
    }

    /**
     * Mirrors registerEvents for both codes, and is called from onDestroy so the listener stops
     * receiving app bar events once the activity is gone.
     */
    private void unregisterEvents() {
        EditorEventBus.getInstance().unregister(31, appBarListener);
        EditorEventBus.getInstance().unregister(32, appBarListener);
    }

    @Override
    public void onRefresh() {
        // Re-enabled in case the scroll listener had disabled it. onPageFinished clears the
        // spinner.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        webView.reload();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(com.norlanex.mdt.R.id.toolbar);

        toolbar.setTitle(getResources().getString(R.string.discover_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));

        // Created on the main thread, so runnables that JsEventBridge posts from the WebView's
        // JavaScript thread run on the UI thread.
        handler = new Handler();

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_discover);
        Button reload = (Button) findViewById(R.id.btn_reload_material_list);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNoData();
                // If the reload fails again, onReceivedError brings the no-data layout back.
                webView.reload();
            }
        });

        webView = (VsCommunityWebView) findViewById(R.id.webview_discover);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script reaches the bridge as mobClickEventAction.mobClickEvent(type).
        webView.addJavascriptInterface(new JsEventBridge(), "mobClickEventAction");

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // Cached content is used whenever present, even if stale, and the network is only used on
        // a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        // Lets the autoplay script injected in onPageFinished start videos without a tap. The
        // setter needs API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setVerticalScrollBarEnabled(false);

        View nonVideoLayout = this.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) this.findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // onProgressChanged is overridden with an empty body, so the base client's progress
        // handling does not run.
        webChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        };
        // Set a callback that will be invoked every time the user switches
        // between
        // fullscreen and non-fullscreen mode.
        webChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow()
                            .getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        // noinspection all
                        getWindow().getDecorView()
                                .setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    // The orientation checks skip redundant setRequestedOrientation calls when the
                    // activity is already in the target orientation.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow()
                            .getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        // noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
        // Both clients are set before the first load, so the initial page already drives the
        // spinner and the title.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new DiscoverWebClient());

        loadPage(webView, initialUrl);

        final AppCompatEditText editText = (AppCompatEditText) findViewById(R.id.et_web);
        // Places the cursor after any prefilled text.
        editText.setSelection(editText.getText().length());

        Button webOk = (Button) findViewById(R.id.btn_web_ok);
        webOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = editText.getText().toString();
                // Empty input only shows a toast, and any other text is loaded exactly as typed.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show("请输入网址");
                } else {
                    webView.loadUrl(url);
                }
            }
        });

        Button webClear = (Button) findViewById(R.id.btn_web_clear);
        webClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pull-to-refresh is enabled only while the WebView sits at scrollY 0, so a downward swipe
        // inside a scrolled page scrolls it instead of refreshing. The listener is kept so onStop
        // can remove it.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(
                scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        if (webView.getScrollY() == 0) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        // Removing the same instance that onStart added keeps repeated start/stop cycles from
        // stacking listeners.
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discover, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem backMenu = menu.findItem(R.id.action_back_discover);
        backMenu.setVisible(showBackButton);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow follows the same path as the system back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_back_discover) {
            backToMain();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts MainActivity with REQUEST_CODE 1 and finishes this screen. onBackPressed builds the
     * same intent when WebView history is empty.
     */
    private void backToMain() {
        Intent intent = new Intent();
        intent.setClass(this.context, MainActivity.class);
        intent.putExtra("REQUEST_CODE", 1);
        this.context.startActivity(intent);
        finish();
    }

    private void loadPage(WebView webView, String url) {
        // The spinner is turned on before loading, and DiscoverWebClient.onPageFinished turns it
        // off.
        refreshLayout.setRefreshing(true);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {

        // The chrome client gets first claim on back, and history navigation happens only when it
        // returns false.
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                String curUrl = webView.getUrl();
                // Once the current page contains the start URL, back leaves the section even if
                // older history exists. For example, after going from an article to the discover
                // page, back from discover goes home instead of returning to the article.
                if (curUrl.contains(initialUrl)) {
                    VideoEditorApplication.goHome(this);
                } else {
                    webView.goBack();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this.context, MainActivity.class);
                intent.putExtra("REQUEST_CODE", 1);
                this.context.startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume(); // Activity
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause(); // Activity
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Event listeners are removed before the WebView is torn down. Loading is stopped before
        // destroy, after which the WebView must not be used.
        super.onDestroy();

        unregisterEvents();

        if (webView != null) {
            webView.stopLoading();

            webView.destroy();
        }
    }

    /**
     * Swaps the WebView for the reload layout, and hideNoData reverses the swap.
     */
    protected void showNoData() {
        webView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataShown = true;
    }

    protected void hideNoData() {
        noDataLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        noDataShown = false;
    }

    private class DiscoverWebClient extends UmWebviewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each in-page navigation shows the spinner before the base client decodes the URL and
            // hands it to the hybrid bridge. The base client returns false, so the load continues.
            refreshLayout.setRefreshing(true);

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // The default declines to resend, but here form data is resent every time without
            // asking.
            resend.sendToTarget();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // 这里进行无网络或错误处理，具体可以根据errorCode的值进行判断
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A reported load error replaces the page with the no-data layout until the reload
            // button is pressed.
            showNoData();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Pages inside the zone hide the back-to-main item and map known page titles, matched
            // case-insensitively, to localized toolbar titles, while unknown titles leave the
            // toolbar as it was. Pages outside the zone show the item and use the default title.
            if (url.contains(vsZoneUrl)) {

                showBackButton = false;
                DiscoverActivity.this.invalidateOptionsMenu();

                if (toolbar != null) {
                    String title = webView.getTitle();
                    if (title != null) {
                        if (title.equalsIgnoreCase("All Videos")) {
                            toolbar.setTitle(R.string.discover_all_videos);
                        } else if (title.equalsIgnoreCase("All Contents")) {
                            toolbar.setTitle(R.string.discover_all_contents);
                        } else if (title.equalsIgnoreCase("Discovery")) {
                            // The first Discovery page is the initial load and is not counted, and
                            // each later arrival on it logs DISCOVER_CLICK_HOMEPAGE.
                            if (!isFirstLoad) {
                                MobclickAgent.onEvent(context, "DISCOVER_CLICK_HOMEPAGE");
                            }
                            isFirstLoad = false;
                            toolbar.setTitle(R.string.discover_page_title);
                        }
                    }
                }
            } else {

                showBackButton = true;
                DiscoverActivity.this.invalidateOptionsMenu();

                if (toolbar != null) {
                    toolbar.setTitle(R.string.discover_page_title);
                }
            }

            // Runs after every page finish to start the first video element, and has no effect on
            // pages with no video element.
            webView.loadUrl("javascript:(function(){var videos = document.getElementsByTagName('video');videos[0].play();})()");

            // Stops the spinner that loadPage, onRefresh or shouldOverrideUrlLoading started.
            refreshLayout.setRefreshing(false);
        }
    }

    private class JsEventBridge {
        @JavascriptInterface
        public void mobClickEvent(final String type) {
            // The five known types are matched case-insensitively and logged under their
            // upper-case names, so "discover_click_video" is logged as DISCOVER_CLICK_VIDEO, while
            // any other type is logged exactly as passed. Every branch posts to handler so
            // MobclickAgent is called on the main thread.
            if (type.equalsIgnoreCase("DISCOVER_CLICK_VIDEO_LIST")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "DISCOVER_CLICK_VIDEO_LIST");
                    }
                });
            } else if (type.equalsIgnoreCase("DISCOVER_CLICK_CONTENT_LIST")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "DISCOVER_CLICK_CONTENT_LIST");
                    }
                });
            } else if (type.equalsIgnoreCase("DISCOVER_CLICK_VIDEO")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "DISCOVER_CLICK_VIDEO");
                    }
                });
            } else if (type.equalsIgnoreCase("DISCOVER_CLICK_CONTENT")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "DISCOVER_CLICK_CONTENT");
                    }
                });
            } else if (type.equalsIgnoreCase("DISCOVER_CLICK_FACEBOOK")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "DISCOVER_CLICK_FACEBOOK");
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, type);
                    }
                });
            }
        }

    }

    private class AppBarListener implements BusEventHandler {
        @Override
        public void onEvent(EditorEvent event) {
            // Codes 31 and 32 come from registerEvents, and any other code is ignored.
            int eventCode = event.getType();
            switch (eventCode) {
                case 31:
                    findViewById(R.id.appbar_layout).setVisibility(View.GONE);
                    break;
                case 32:
                    findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
