/*
 * Shows a web page inside the app and lets that page report back to native code. onCreate builds
 * the WebView and loads the intent's EXTRA_URL only if it is http or https on a listed host, or
 * any host in debuggable builds. It also registers jsInterface as appInterface; its onReturn
 * decodes a WebResponseProto to log out, refresh the session token, open login, broadcast inside
 * the app or show a toast. The WebViewClient applies the host list to later navigation, switches
 * the progress, failure and close views, and injects the bundled js assets after each finished
 * page. Back presses reach the page first, then WebView history, then the activity.
 */
package com.mivibex.langsong;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.config.AppContext;
import app.config.FileUtils;
import app.config.ScreenUtils;
import app.config.ToastUtils;

import media.feed.proto.UserSigProto;
import media.feed.proto.WebResponseProto;

import com.mivibex.langsong.m.JsBridge;
import com.mivibex.langsong.data.DataStore;
import com.mivibex.langsong.data.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * webView is assigned only in onCreate, so onStart, onStop, onDestroy and onBackPressed all rely
 * on onCreate having run.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class WebActivity extends AppCompatActivity {

    /**
     * shouldOverrideUrlLoading reads the host list through this holder.
     */
    public static final Companion companion = new Companion();
    /**
     * Matched by exact string equality against Uri.getHost(), so a subdomain is accepted only if
     * it is listed itself.
     */
    @NotNull
    private static final List<String> allowedHosts;
    /**
     * Set by shouldOverrideUrlLoading and cleared by onPageStarted; while it is set,
     * onPageFinished leaves the progress bar showing and injects no scripts.
     */
    private boolean redirecting;
    /**
     * Null until onCreate assigns it; onCreate adds it to layout_root, and onDestroy removes and
     * destroys it.
     */
    @NotNull
    public WebView webView;
    private HashMap<Integer, View> viewCache;
    /**
     * Cleared when the intent carries EXTRA_TITLE; after that, onReceivedTitle no longer
     * overwrites the toolbar title.
     */
    private boolean showTitle = true;
    /**
     * Registered as appInterface; page script calls into it on a WebView background thread, not
     * the main thread.
     */
    private final JsBridge jsInterface = new JsBridge() {
        // Every method here delegates to JsBridge.DefaultImpls, passing this bridge; toBase64 has
        // no @JavascriptInterface, so page script cannot call it.
        @Override
        @NotNull
        public String toBase64(@Nullable byte[] bytes) {
            return JsBridge.DefaultImpls.toBase64(this, bytes);
        }

        @Override
        @JavascriptInterface
        @NotNull
        public String getDeviceInfo() {
            return JsBridge.DefaultImpls.getDeviceInfo(this);
        }

        @Override
        @JavascriptInterface
        @NotNull
        public String getPwd(@NotNull String password) {
            return JsBridge.DefaultImpls.getPwd(this, password);
        }

        @Override
        @JavascriptInterface
        @NotNull
        public String getRespMessage(int code, @NotNull String defaultStr) {
            return JsBridge.DefaultImpls.getRespMessage(this, code, defaultStr);
        }

        @Override
        @JavascriptInterface
        @NotNull
        public String getSign(@NotNull byte[] bytes, long time, long userId) {
            return JsBridge.DefaultImpls.getSign(this, bytes, time, userId);
        }

        @Override
        @JavascriptInterface
        @NotNull
        public String getUser() {
            return JsBridge.DefaultImpls.getUser(this);
        }

        @Override
        @JavascriptInterface
        public void onReturn(@NotNull byte[] bytes) {
            // bytes is a serialized WebResponseProto: type selects the action, and message and
            // data carry its arguments.
            WebResponseProto webRet = WebResponseProto.parseFrom(bytes);
            String type = webRet.getType();
            if (type != null) {
                switch (type) {
                    case "USER_LOGOUT":
                        User.Companion.logout();
                        break;
                    case "UPDATE_SIG": {
                        // data holds a UserSigProto; its signature becomes the token, its expiry
                        // is stored, and the user is saved before nativeLogin gets the id and
                        // valid token.
                        UserSigProto proto = UserSigProto.parseFrom(webRet.getData());
                        User user = DataStore.getCurrentUser();
                        user.setToken(proto.getSig());
                        user = DataStore.getCurrentUser();
                        user.setExpireTime(proto.getExpireTime());
                        user = DataStore.getCurrentUser();
                        user.save();
                        User.Companion.nativeLogin(user.getUserId(), user.getValidToken());
                        break;
                    }
                    case "NEED_LOGIN":
                        // LoginActivity opens on top, and this page stays in the back stack unless
                        // finish is also set.
                        WebActivity.this.startActivity(new Intent(WebActivity.this, LoginActivity.class));
                        break;
                    case "BROADCAST": {
                        // message is used as the broadcast action; setPackage limits delivery to
                        // receivers in this app, which read the raw data under EXTRA_RET_PROTO.
                        Intent intent = new Intent(webRet.getMessage());
                        intent.setPackage(WebActivity.this.getPackageName());
                        intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_RET_PROTO", webRet.getData());
                        WebActivity.this.sendBroadcast(intent);
                        break;
                    }
                    default:
                        // An unknown type, like a missing type below, only shows message as a
                        // short toast.
                        ToastUtils.postShort(webRet.getMessage());
                        break;
                }
            } else {
                ToastUtils.postShort(webRet.getMessage());
            }
            // Checked after every branch, so NEED_LOGIN with finish set opens login and also
            // closes this page.
            if (webRet.getFinish()) {
                WebActivity.this.finish();
            }
        }
    };

    public static final List<String> getAllowedHosts() {
        return allowedHosts;
    }

    /**
     * Checks only the initial EXTRA_URL. The scheme must be http or https and a host must be
     * present; after that, debuggable builds accept any host and other builds only listed ones. A
     * mailto: URL fails, for example.
     */
    private static boolean isAllowedUrl(@NotNull String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if((!"http".equals(scheme) && !"https".equals(scheme)) || host == null) {
            return false;
        }
        return AppContext.isDebuggable() || allowedHosts.contains(host);
    }

    @NotNull
    public final WebView getWebView() {
        return this.webView;
    }

    public final void setRedirecting(boolean redirecting) {
        this.redirecting = redirecting;
    }

    /**
     * A null lookup is stored but reads back as a miss, so that id is searched again on the next
     * call.
     */
    public View findViewCached(int viewId) {
        if(viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(viewId);
        if(view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    public final boolean getShowTitle() {
        return showTitle;
    }

    public final boolean isRedirecting() {
        return redirecting;
    }

    /**
     * Goes through onBackPressed so the toolbar back button also lets the page and WebView history
     * handle it first.
     */
    public final void onBackClick(@NotNull View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Let the page handle the back key first; it answers "true" when it did
        this.webView.evaluateJavascript("onBackPressed()", new ValueCallback<String>() {
            @Override
            public final void onReceiveValue(String value) {
                // evaluateJavascript returns the result JSON-encoded, so only a boolean true
                // matches; a string "true" arrives quoted, and a script error yields "null", so
                // both fall through.
                if("true".equals(value)) {
                    return;
                }
                if(WebActivity.this.getWebView().canGoBack()) {
                    WebActivity.this.getWebView().goBack();
                } else {
                    // Calls the superclass handler so the page is not asked again.
                    WebActivity.super.onBackPressed();
                }
            }
        });
    }

    /**
     * Leaves at once and skips the page's back handler and WebView history.
     */
    public final void onCloseClick(@NotNull View view) {
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) this.findViewCached(ViewIds.toolbar);
        // Height is status bar plus action bar, with the status bar height as top padding; 24 px
        // and 56 px give an 80 px toolbar whose content starts 24 px down.
        toolbar.getLayoutParams().height = ScreenUtils.getStatusBarHeight() + ScreenUtils.getActionBarHeight();
        ((Toolbar) this.findViewCached(ViewIds.toolbar)).setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        this.webView = new WebView(this.getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Below the toolbar, filling the parent in both directions.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        RelativeLayout rootLayout = (RelativeLayout) this.findViewCached(ViewIds.layout_root);
        // Child index 2 requires layout_root to hold at least two children already, or addView
        // throws.
        rootLayout.addView(this.webView, 2, layoutParams);
        String title = this.getIntent().getStringExtra("com.mivibex.langsong.WebActivity.EXTRA_TITLE");
        // A title from the intent replaces page titles for the life of the activity.
        if(title != null) {
            this.showTitle = false;
            TextView titleView = (TextView) this.findViewCached(ViewIds.toolbar_title);
            titleView.setText(title);
        }

        String url = this.getIntent().getStringExtra("com.mivibex.langsong.WebActivity.EXTRA_URL");
        if(url != null && isAllowedUrl(url)) {
            this.webView.loadUrl(url);
        }

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // File access is off in all three forms, so pages cannot read file: URLs or reach other
        // origins through them.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSavePassword(false);
        // setWebContentsDebuggingEnabled is static, so remote debugging covers every WebView in
        // the process.
        if(AppContext.isDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Page script sees jsInterface as the global appInterface; onPageFinished later tells the
        // page it is ready.
        this.webView.addJavascriptInterface(this.jsInterface, "appInterface");
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads are not handled here; the URL goes to whatever app handles a VIEW
                // intent, and nothing happens when none does.
                try {
                    WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable JsResult result) {
                // The alert text is also shown as a long toast; returning the default result keeps
                // the WebView's own alert handling.
                ToastUtils.showLong(message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(@Nullable WebView view, @Nullable String title) {
                super.onReceivedTitle(view, title);
                if(WebActivity.this.getShowTitle()) {
                    TextView titleView = (TextView) WebActivity.this.findViewCached(ViewIds.toolbar_title);
                    titleView.setText(title);
                }

            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                super.onPageFinished(view, url);
                // A finish that arrives after shouldOverrideUrlLoading and before the next
                // onPageStarted is skipped, so the progress bar and scripts wait for the page that
                // follows.
                if(WebActivity.this.isRedirecting()) {
                    return;
                }

                ProgressBar progressBar = (ProgressBar) WebActivity.this.findViewCached(ViewIds.progress_web_loading);
                progressBar.setVisibility(View.GONE);


                Log.i("WebActivity", "onPageFinished");
                // Inject every bundled script into the loaded page
                for(String assetFile : FileUtils.listAssetFiles("js")) {
                    // Scripts are queued in listing order ahead of the ready hook below, so the
                    // hook runs after all of them.
                    if(view != null) {
                        view.evaluateJavascript(FileUtils.readAsset(assetFile), IgnoreResultCallback.INSTANCE);
                    }
                }

                if(view != null) {
                    // Calls the page's onAppInterfaceReady once appInterface and the injected
                    // scripts are in place.
                    view.evaluateJavascript("if(onAppInterfaceReady) onAppInterfaceReady()", AppReadyCallback.INSTANCE);
                }

            }

            @Override
            public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
                // Each new load clears the redirect flag and shows the WebView again, in case an
                // earlier error hid it.
                WebActivity.this.setRedirecting(false);
                WebActivity.this.getWebView().setVisibility(View.VISIBLE);
                ProgressBar progressBar = (ProgressBar) WebActivity.this.findViewCached(ViewIds.progress_web_loading);
                progressBar.setVisibility(View.VISIBLE);
                TextView failureText = (TextView) WebActivity.this.findViewCached(ViewIds.text_loading_failure);
                failureText.setVisibility(View.GONE);
                // The close button is shown only when history exists, that is, when back would
                // stay inside the WebView.
                if(WebActivity.this.getWebView().canGoBack()) {
                    ImageView closeButton = (ImageView) WebActivity.this.findViewCached(ViewIds.btn_close);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    ImageView closeButton = (ImageView) WebActivity.this.findViewCached(ViewIds.btn_close);
                    closeButton.setVisibility(View.GONE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The WebResourceError getters exist only from API 23, hence the version check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null) {
                    Log.i("WebActivity", "onReceivedError, request=" + request + ", error=" + error.getErrorCode() + " " + error.getDescription());
                }
                // A failed image or script leaves the page shown.
                if(request != null && !request.isForMainFrame()) {
                    return;
                }

                // A null request counts as the main frame; the refresh button or a new load goes
                // through onPageStarted, which restores these views.
                WebActivity.this.getWebView().setVisibility(View.GONE);
                ProgressBar progressBar = (ProgressBar) WebActivity.this.findViewCached(ViewIds.progress_web_loading);
                progressBar.setVisibility(View.GONE);
                TextView failureText = (TextView) WebActivity.this.findViewCached(ViewIds.text_loading_failure);
                failureText.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable WebResourceRequest request) {
                // The flag is set before any check, and every branch returns true, so the WebView
                // never loads a URL on its own. Allowed http(s) goes through view.loadUrl, tel:
                // goes to a VIEW handler, and other schemes such as mailto: are dropped.
                WebActivity.this.setRedirecting(true);
                if(request == null) {
                    return true;
                }
                Uri uri = request.getUrl();
                if(uri == null) {
                    return true;
                }
                String url = uri.toString();
                String scheme = uri.getScheme();
                if(scheme == null) {
                    return true;
                }
                switch(scheme) {
                    case "tel":
                        WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    case "http":
                    case "https":
                        break;
                    default:
                        return true;
                }
                String host = uri.getHost();
                if(host == null) {
                    return true;
                }

                // Only whitelisted hosts load inside the app, except in debug builds
                if(!host.equals("jq.qq.com")) {
                    // Outside debuggable builds a host not in the list is dropped, and any URL is
                    // dropped when view is null; otherwise it loads in place, which fires
                    // onPageStarted and clears redirecting.
                    if(!AppContext.isDebuggable() && !WebActivity.companion.getAllowedHosts().contains(host) || view == null) {
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                } else {
                    // The one host tested above skips the list and goes to an external VIEW
                    // handler instead.
                    WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            }
        });
        ((ImageView) this.findViewCached(ViewIds.btn_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reload passes through onPageStarted, so it also clears a failure state that is
                // showing.
                WebActivity.this.getWebView().reload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(AppContext.isDebuggable()) {
            // clearCache(true) also deletes disk files, and the cache is shared by every WebView
            // in the app.
            this.webView.clearCache(true);
        }

        // The page is blanked, history dropped and the view detached before destroy, because
        // WebView must leave the view hierarchy before it is destroyed.
        this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        this.webView.clearHistory();
        ((RelativeLayout) this.findViewCached(ViewIds.layout_root)).removeAllViews();
        this.webView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onResume and onPause act on this WebView only, while resumeTimers and pauseTimers affect
        // every WebView in the process.
        this.webView.onResume();
        this.webView.resumeTimers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.webView.onPause();
        this.webView.pauseTimers();
    }

    static {
        // Exact hostnames only, with no wildcard, so www and app variants each need their own
        // entry.
        allowedHosts = Arrays.asList("portal-cn.example", "portal.example", "www.portal-cn.example", "www.portal.example", "app.portal-cn.example", "app.portal.example", "studio.example", "www.studio.example", "studio-cn.example", "www.studio-cn.example", "vendor.example", "downloads.example", "app.example", "help.example", "app.helpdesk.example", "app-server.example");
    }

    /**
     * The private constructor makes companion the only instance.
     */
    public static final class Companion {

        @NotNull
        public final List<String> getAllowedHosts() {
            return WebActivity.getAllowedHosts();
        }

        private Companion() {
        }
    }
}
