/*
 * Builds one in-app browser window: it inflates a layout that holds an optional app bar, a body
 * and a state layer over a WebView, sets up the WebView from a WebViewConfig and queues the
 * configured first page. Every navigation goes through the inner WebViewClient. It first routes
 * non-web schemes to external apps or, as a scheme-open event, to the container's host window. It
 * then applies the urlLoadCheck exclude/include patterns, which can hand the URL to the parent
 * window as a load-check event. Chrome callbacks write progress and title into the shared
 * pageState, refresh the back/forward flags and report that object to the container.
 * handleLoadRequest and dispatchJsMessage post their WebView work to the main looper through
 * mainHandler.
 */
package com.unionpay.emopsdk.emop.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unionpay.emopsdk.emop.BuildConfig;
import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.R;
import com.unionpay.emopsdk.emop.bridge.BridgeUtils;
import com.unionpay.emopsdk.emop.bridge2.JsApiBridge;
import com.unionpay.emopsdk.emop.future.SimplePromises;
import com.unionpay.emopsdk.emop.webchrome.EmopChromeClient;
import com.unionpay.emopsdk.emop.platform.EmopAppBar;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;
import com.unionpay.emopsdk.emop.view.WebViewLayout;
import com.unionpay.emopsdk.emop.view.WindowStateLayer;
import com.unionpay.emopsdk.emop.webmodel.PageModels;
import com.unionpay.emopsdk.emop.webmodel.SchemeWatch;
import com.unionpay.emopsdk.emop.webmodel.UrlLoadCheck;
import com.unionpay.emopsdk.emop.webmodel.UrlSource;
import com.unionpay.emopsdk.emop.webmodel.WebEventBase;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 应用内部的WebView窗口
 */
public class WebWindow {

    private EmopContainer container;
    private Context context;
    private WebWindow parentWindow;
    private EmopPlatformApi jsApi;
    private View rootView;
    private WebView webView;
    private WebViewClient webViewClient;
    /**
     * Fixed for the window's life; it is the "from" field of outgoing messages, the id in
     * scheme-open and load-check events, and the key passed to requestCloseWindow.
     */
    private final String windowId;
    private WebViewConfig config;
    private HashMap extraData;
    private JsApiBridge bridge;
    /**
     * Replaceable at any time through setSchemeRules; when null, every scheme that is not web or
     * in SCHEME_LABELS is sent to the host window.
     */
    public SchemeWatch schemeRules;
    /**
     * One instance is reused, so each state notification passes the same object and later
     * callbacks overwrite its fields in place.
     */
    private final WebViewState pageState = new WebViewState();
    /**
     * Rewritten on every onLoadResource with the WebView's top-level URL, and also settable
     * through setCurrentUrl.
     */
    private String currentUrl;
    private EmopAppBar appBar;
    private FrameLayout appBarContainer;
    private WebViewLayout bodyLayout;
    private WindowStateLayer stateLayer; // 状态显示层
    private static final String TAG = "WindowWebView";
    /**
     * Bound to the main looper, so runnables posted here touch the WebView on the UI thread
     * whatever thread the caller is on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 交由外部应用打开的scheme及其应用名称
     */
    private static final Map<String, String> SCHEME_LABELS = new HashMap<>();
    static {
        // Keys must be lower case because handleUrlScheme lowercases the scheme before the lookup;
        // the value only fills the toast text in openExternalApp.
        SCHEME_LABELS.put("tel", "电话");
        SCHEME_LABELS.put("mailto", "邮件");
        SCHEME_LABELS.put("sms", "短信");
        SCHEME_LABELS.put("smsto", "短信");
        SCHEME_LABELS.put("mms", "短信群发");
        SCHEME_LABELS.put("mmsto", "短信群发");
    }

    /**
     * The container must be non-null because its context is read at once; a null config gives no
     * user-agent override, no scheme rules, no app bar and no first page.
     */
    public WebWindow(EmopContainer container, WebViewConfig config, String windowId) {
        this.config = config;
        this.container = container;
        this.schemeRules = config == null ? null : config.schemeWatch;
        this.context = container.getContext();
        this.windowId = windowId;

        // 初始化视图
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.window, null, false);
        appBarContainer = rootView.findViewById(R.id.app_bar_root);
        bodyLayout = rootView.findViewById(R.id.window_body);
        stateLayer = rootView.findViewById(R.id.window_state_layer);
        webView = rootView.findViewById(R.id.webView);
        stateLayer.setWebView(webView);
        stateLayer.resetState();
        jsApi = container.getModuleJsApi();

        WebSettings settings = webView.getSettings();
        // A configured user agent replaces the default one entirely, and the SDK token from
        // BuildConfig is then appended if it is missing; for example "Mozilla/5.0 X" becomes
        // "Mozilla/5.0 X " followed by the token, and the indexOf check stops the token from being
        // added twice.
        if (config != null && !TextUtils.isEmpty(config.userAgent)) {
            settings.setUserAgentString(config.userAgent);
        }
        String userAgent = settings.getUserAgentString();
        if (userAgent == null) {
            settings.setUserAgentString(BuildConfig.USER_AGENT);
        } else if (userAgent.indexOf(BuildConfig.USER_AGENT) < 0) {
            settings.setUserAgentString(userAgent + " " + BuildConfig.USER_AGENT);
        }
        // The bridge and window.postMessage delivery both rely on JavaScript in the page, so it is
        // turned on before any page is loaded.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setFocusable(false);
        // Progress and title updates reach pageState only through this chrome client.
        webView.setWebChromeClient(new WindowChromeClient(this.container, jsApi));
        webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (!TextUtils.isEmpty(getCurrentUrl(WebWindow.this)) && !TextUtils.equals(getWebView().getUrl(), getCurrentUrl(WebWindow.this))) {
                    getWebView().canGoBack();
                }
                // This stores the page URL reported by the WebView, not the URL of the resource
                // being loaded.
                currentUrl = getWebView().getUrl();
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成
                getStateLayer(WebWindow.this).hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 开始加载页面
                getStateLayer(WebWindow.this).resetState();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 页面加载错误
                Log.d("webviewttt","onReceivedError:"+errorCode+description+failingUrl);
                // The error code, description and failing URL are passed unchanged to the state
                // layer for display.
                getStateLayer(WebWindow.this).showError(errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.d("webviewttt","onReceivedHttpError:"+errorResponse.getStatusCode());

                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Scheme routing runs before the URL rules; returning true cancels the WebView's
                // own navigation, and falling through to super lets the WebView load the URL.
                if (shouldInterceptUrl(WebWindow.this, webView, url)) {
                    return true;
                }
                // 先进行黑白名单检查
                if (handleNavigationRule(webView, url)) {
                    return true;
                }
                // 黑白名单检查不拦截才自行加载
                return super.shouldOverrideUrlLoading(webView, url);
            }
        };
        // A later call to setWebViewClient replaces this client, and scheme routing, URL rules and
        // state-layer updates stop with it.
        webView.setWebViewClient(webViewClient);
        // 消息桥
        bridge = new JsApiBridge(WebWindow.this, container);
        // The app bar is created only when the config has an appBar section; it is filled with the
        // title and quick-close flag before it is added to its container and bound to actions.
        if (config != null && config.appBar != null) {
            appBar = container.getModuleJsApi().createAppBar(appBarContainer);
            appBar.setTitle(config.appBar.title);
            // quickClose is a Boolean; null counts as false and is never unboxed.
            appBar.setQuickMenuBarShow(config.appBar.quickClose != null && config.appBar.quickClose);
            appBarContainer.addView(appBar.asView());
            bindAppBarActions();
        }
        bodyLayout.setLayoutSize(config);
        // 加载页面
        loadInitialPage();
    }

    /**
     * Each progress tick or new title is written into pageState, and the full navigation state is
     * then pushed to the container.
     */
    public final class WindowChromeClient extends EmopChromeClient {
        public WindowChromeClient(EmopContainer container, EmopPlatformApi jsApi) {
            super(jsApi, container);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 设置加载进度
            getStateLayer(WebWindow.this).setProgress(newProgress);
            getPageState(WebWindow.this).progress = newProgress;
            // Called on every progress tick, so the container gets many notifications per load,
            // each carrying the same pageState object.
            updateNavigationState(WebWindow.this);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            getPageState(WebWindow.this).title = title;
            updateNavigationState(WebWindow.this);
        }
    }

    /**
     * Load initial page from configuration
     */
    private void loadInitialPage() {
        // Without a urlSource the window stays blank until handleLoadRequest is called.
        if (config != null && config.urlSource != null) {
            handleLoadRequest(config.urlSource);
        }
    }

    /**
     * Certificate hook
     * @param url Requested URL
     * @param issuedTo Certificate issuer information
     */
    private void onReceivedCertificate(String url, @SuppressWarnings("deprecation") SslCertificate.DName issuedTo) {
        // Default implementation does nothing
    }

    /**
     * URL scheme处理
     */
    private boolean handleUrlScheme(WebView webView, String rawUrl) {
        String scheme;
        try {
            URI uri = URI.create(rawUrl);
            // A malformed URL makes URI.create throw, and a URI with no scheme gives null here so
            // toLowerCase throws; both are caught and the URL is left to the WebView.
            scheme = uri.getScheme().toLowerCase().trim();
        } catch (Exception e) {
            // 无法解析scheme
            return false;
        }
        // http/https 协议使用 WebView 自行加载
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
            return false;
        }
        // 其他scheme交由外部处理
        if (SCHEME_LABELS.containsKey(scheme)) {
            return openExternalApp(webView, rawUrl, scheme, SCHEME_LABELS.get(scheme));
        }
        // 没有scheme规则时交由宿主窗口处理
        if (schemeRules == null) {
            openInHostWindow(rawUrl);
            return true;
        }

        // 排除拦截检查
        if (schemeRules.exclude != null) {
            for (String value : schemeRules.exclude) {
                if (value != null && value.equals(scheme)) {
                    return false;
                }
            }
        }
        // 检查拦截的scheme
        if (schemeRules.schemes == null || schemeRules.schemes.isEmpty()) {
            // 未配置拦截列表时全部交由宿主窗口处理
            openInHostWindow(rawUrl);
            return true;
        }
        for (String value : schemeRules.schemes) {
            if (value != null && value.equals(scheme)) {
                openInHostWindow(rawUrl);
                return true;
            }
        }
        // With a non-empty list and no match, the scheme is left for the WebView to try.
        return false;
    }

    /**
     * To deeplink to other apps if possible.
     */
    private boolean openExternalApp(WebView view, String url, String scheme, String appName) {
        // Every branch returns true, so the WebView never loads these schemes, even when no app
        // handles them or the launch fails.
        if (TextUtils.isEmpty(appName)) {
            appName = "相关";
        }
        try {
            // 选择使用系统默认的方式打开
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(container.getContext(), "没有安装" + appName + "软件", Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            Toast.makeText(container.getContext(), appName + "启动失败", Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * 是否拦截url
     */
    public static boolean shouldInterceptUrl(WebWindow window, WebView webView, String url) {
        // Static entry point so the anonymous WebViewClient can call the private scheme routing.
        return window.handleUrlScheme(webView, url);
    }

    private boolean matchesAnyPattern(List<String> patterns, String url) {
        // Pattern.matches must match the whole URL, not a substring; a null or empty list never
        // matches.
        if (patterns == null || patterns.isEmpty()) {
            return false;
        }
        for (String pattern : patterns) {
            if (Pattern.matches(pattern, url)) {
                return true;
            }
        }
        return false;
    }

    public static EmopContainer getContainer(WebWindow window) {
        return window.container;
    }

    /**
     * Returns the URL it stored so the call can be used inline.
     */
    public static String setCurrentUrl(WebWindow window, String url) {
        window.currentUrl = url;
        return url;
    }

    public static void exitWindow(WebWindow window) {
        window.exitApp();
    }

    /**
     * When the container has no host window nothing is sent, yet callers still return true, so the
     * navigation is cancelled.
     */
    private void openInHostWindow(String rawUrl) {
        WebWindow hostWindow = container.getHostWindow();
        if (hostWindow != null) {
            // Through the host's sendMessage the event reaches the host page as a postMessage
            // whose "from" is this window's id.
            hostWindow.sendMessage(this, WebEventBase.newSchemeOpenEvent(getWindowId(), rawUrl));
        }
    }

    public static WindowStateLayer getStateLayer(WebWindow window) {
        return window.stateLayer;
    }

    public static WebViewState getPageState(WebWindow window) {
        return window.pageState;
    }

    public static void updateNavigationState(WebWindow window) {
        window.notifyNavigationState();
    }

    public static String getCurrentUrl(WebWindow window) {
        return window.currentUrl;
    }

    public static WebView getWebView(WebWindow window) {
        return window.webView;
    }

    /**
     * Back first asks the container to go back; only when navGoBack returns false is the window
     * exited. Quick close works the same way through requestCloseWindow with this window's id.
     */
    private void bindAppBarActions() {
        appBar.setActionListener(new EmopAppBar.ActionListener() {
            @Override
            public void onBackClick() {
                //回退上一页面
                if (getContainer(WebWindow.this).navGoBack()) {
                } else {
                    //回退到上一个容器
                    exitWindow(WebWindow.this);
                }
            }

            @Override
            public void onQuickCloseClick() {
                if (getContainer(WebWindow.this).requestCloseWindow(getWindowId())) {
                } else {
                    //如果没有窗口可以关闭则回退到上一个容器
                    exitWindow(WebWindow.this);
                }
            }
        });
    }

    private void notifyNavigationState() {
        // The back/forward flags are read live from the WebView at notify time, while progress and
        // title keep their last callback values.
        pageState.canGoBack = webView.canGoBack();
        pageState.canGoForward = webView.canGoForward();
        container.notifyWindowWebViewStateChanged(this, pageState);
    }

    private void exitApp() {
        // The exit result and any error are ignored by the empty callback.
        container.getModuleJsApi().exit(SimplePromises.withCallback(new SimplePromises.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }
            @Override
            public void onError(Exception e) {
            }
        }));
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webView.setWebViewClient(webViewClient);
    }

    public void updateTitle(PageModels.PageTitle pageTitle) {
        // Without an app bar, or with a null title model, this has no effect.
        if (appBar != null && pageTitle != null) {
            appBar.setTitle(pageTitle.title);
        }
    }

    public void setSchemeRules(SchemeWatch schemeRules) {
        this.schemeRules = schemeRules;
    }

    /**
     * Handle a load request with the specified configuration
     */
    public void handleLoadRequest(UrlSource params) {
        // Posted to the main looper, so the load runs later even when called on the UI thread;
        // params must be non-null, a non-empty url wins over html, and with neither nothing loads.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(params.url)) {
                    loadUrl(params.url, params.headers);
                } else if (params.html != null) {
                    loadData(params.html.data, params.html.mimeType, params.html.encoding);
                }
            }
        });
    }

    /**
     * Send a message to the WebView's JavaScript context
     * @param srcWindow Source window for the message
     * @param data Message data to be sent
     */
    public void sendMessage(WebWindow srcWindow, HashMap<String, Object> data) {
        // The map becomes JSON here and is then nested as a string inside the envelope built by
        // dispatchJsMessage.
        String json = BridgeUtils.toJsonMap(data);
        dispatchJsMessage(srcWindow, json);
    }

    /**
     * Add a JavaScript interface to the WebView
     * @param object Interface object
     * @param name Interface name
     */
    public void addJsInterface(Object object, String name) {
        // JavaScript is enabled again so the interface works even if the setting was turned off
        // after construction.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(object, name);
    }

    /**
     * @param title New page title
     */
    public void onTitleChanged(String title) {
        // Default implementation does nothing
    }

    /**
     * Evaluate JavaScript in the WebView
     * @param javaScript JavaScript code to be executed
     * @param resultCallback Callback for the execution result
     */
    public void evaluateScript(String javaScript, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(javaScript, resultCallback);
    }

    /**
     * Load HTML data into the WebView
     * @param data HTML content
     * @param mimeType MIME type of the content
     * @param encoding Text encoding
     */
    public void loadData(String data, String mimeType, String encoding) {
        // Loads with no base URL and no history URL.
        loadDataWithBaseUrl(null, data, mimeType, encoding, null);
    }

    /**
     * Load HTML data with a base URL
     * @param baseUrl Base URL for resolving relative paths
     * @param data HTML content
     * @param mimeType MIME type of the content
     * @param encoding Text encoding
     * @param historyUrl URL to be recorded in history
     */
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Load a URL with optional headers
     * @param url URL to load
     * @param headers Additional HTTP headers
     */
    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    public void setExtraData(HashMap data) {
        this.extraData = data;
    }

    /**
     * Destroy the WebView and release resources
     */
    public void destroy() {
        // The app bar is released before the WebView; any exception from either step is printed
        // and swallowed.
        try {
            if (appBar != null) appBar.onDestroy();
            webView.destroy();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Dispatch a JavaScript message to the WebView
     * @param srcWindow Source window
     * @param msg Message content
     */
    public void dispatchJsMessage(WebWindow srcWindow, String msg) {
        // For example, message {"a":1} from window "w1" becomes {"data":"{\"a\":1}","from":"w1"}
        // on the caller's thread; only the script evaluation is posted.
        HashMap<String, Object> map = new HashMap<>();
        map.put("data", msg);
        map.put("from", srcWindow.getWindowId());
        String output = BridgeUtils.toJsonMap(map);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The envelope is URL-encoded before it is placed between double quotes, so quotes
                // inside the JSON cannot end the string literal; the page must decode it, and "*"
                // sets no target-origin limit.
                String source = "javascript:window.postMessage(\"" + BridgeUtils.urlEncode(output, "") + "\",\"*\")";
                webView.evaluateJavascript(source, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Handle navigation with black and white list rules
     */
    public boolean handleNavigationRule(WebView view, String url) {
        if (config == null) {
            return false;
        }
        UrlLoadCheck loadCheck = config.urlLoadCheck;
        if (loadCheck == null) {
            return false;
        }
        // 首先检查不需要拦截的URL
        if (loadCheck.exclude != null) {
            for (String pattern : loadCheck.exclude) {
                if (!TextUtils.isEmpty(pattern) && Pattern.matches(pattern, url)) {
                    return false;
                }
            }
        }
        // 匹配的URL交由上级窗口检测处理
        if (loadCheck.include != null) {
            for (String pattern : loadCheck.include) {
                if (!TextUtils.isEmpty(pattern) && Pattern.matches(pattern, url)) {
                    // Notify parent window that URL check is needed
                    parentWindow.sendMessage(this, WebEventBase.newUrlLoadCheckEvent(getWindowId(), url));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get the parent window
     */
    public WebWindow getParentWindow() {
        return parentWindow;
    }

    /**
     * Get the root view of the WebWindow
     * @return Root view containing the WebView
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Get the underlying WebView
     * @return WebView instance
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Get the window ID
     * @return Window identifier
     */
    public String getWindowId() {
        return windowId;
    }

    /**
     * Get the WebView configuration parameters
     * @return Current configuration parameters
     */
    public WebViewConfig getParams() {
        // May return null when the window was built without a config.
        return config;
    }

    /**
     * Set the parent window reference
     * @param window Parent WebWindow
     */
    public void setParentWindow(WebWindow window) {
        // The window set here receives URL load-check events from handleNavigationRule.
        this.parentWindow = window;
    }

    /**
     * Get extra data
     * @return Extra data
     */
    public HashMap getExtraData() {
        return extraData;
    }
}
