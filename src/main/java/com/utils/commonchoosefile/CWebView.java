/*
 * Wraps an Android WebView as a uni-app component, so that page script and the uni-app side can
 * drive it and hear from it. Setup happens in initComponentHostView, which applies fixed settings,
 * installs lazily built client, chrome-client and download-listener objects, and registers this
 * object as a JavaScript bridge. Page callbacks and bridge calls are turned into named events
 * through fireEvent, each payload wrapped under a "detail" key. Methods marked for uni-app load
 * pages, navigate, query state and edit cookies on the host view. The file chooser stores its
 * pending callback in a field that onActivityResult completes for request code 1, and
 * onActivityDestroy tears the view down in a fixed order and clears the static instance.
 */
package com.utils.commonchoosefile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The component's host view is a plain WebView, and every getHostView() call below reaches that
 * one view, created once in initComponentHostView.
 */
public class CWebView extends UniComponent<WebView> {

    /**
     * Event fired by postMessage and getOtherScanTheCode; listeners tell the two apart only by the
     * "message" value in the detail map.
     */
    private static final String RECEIVED_JSMSG = "receivedjs-msg";
    /**
     * Name under which this object is visible to page script as a global, so page code calls these
     * bridge methods on that global; onActivityDestroy removes it under the same name.
     */
    private static final String JS_INTERFACE_NAME = "szkd_android";
    /**
     * Callback of the file chooser that is still open; set in onShowFileChooser and answered and
     * cleared in onActivityResult, so at most one chooser request is pending at a time.
     */
    private ValueCallback<Uri[]> mUploadFilepath;
    /**
     * Built on first call of getWebViewClient and reused afterwards; the chrome client and
     * download listener below follow the same lazy pattern.
     */
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;
    private DownloadListener downloadListener;


    /**
     * Names of events sent to the uni-app side; renaming any of them breaks listeners that
     * subscribe by these exact strings.
     */
    private static final String PAGE_STARTED = "pageStarted";
    private static final String PAGE_FINISHED = "pageFinished";
    private static final String RECEIVED_ERROR = "receivedError";
    private static final String RECEIVED_TITLE = "receivedTitle";
    private static final String RECEIVED_FAVICON = "receivedFavicon";
    private static final String SCALE_CHANGED = "scaleChanged";
    private static final String DOWNLOAD_START = "downloadStart";

    /**
     * Bridge-driven events: getData fires LOGIN_MSG, ctripLogin fires CTRIP_LOGIN and goThirdApp
     * fires THIRD_LOGIN, each carrying the page's callback name.
     */
    private static final String LOGIN_MSG = "login-msg";
    private static final String CTRIP_LOGIN = "ctrip-login";
    private static final String THIRD_LOGIN = "third-login";
    /**
     * The most recently constructed component; the static goHome uses it, and onActivityDestroy
     * clears it only when it still points at the component being destroyed.
     */
    private static CWebView instance;

    /**
     * Optional receiver of scan results; handleScanResult does nothing while it is null.
     */
    private ScanQRCodeCallback scanQRCodeCallback;

    public void setScanQRCodeCallback(ScanQRCodeCallback callback) {
        this.scanQRCodeCallback = callback;
    }

    /**
     * Forwards a scan result to the registered callback if there is one; with no callback set the
     * result is dropped.
     */
    public void handleScanResult(String result) {
        if (scanQRCodeCallback != null) {
            scanQRCodeCallback.onScanResult(result);
        }
    }

    /**
     * Contract for whoever wants scan results passed in through handleScanResult.
     */
    public interface ScanQRCodeCallback {
        void onScanResult(String result);
    }


    /**
     * Each new component overwrites the static instance, so goHome always targets the last one
     * created.
     */
    public CWebView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        CWebView.instance = this;
    }

    /**
     * Called by the uni-app framework to create the host view; the clients must be attached here,
     * before any page loads, so no early callback is missed.
     */
    @Override
    public WebView initComponentHostView(Context context) {
        WebView webView = new WebView(context);
        // Cookies, including third-party ones for this view, are accepted so that pages that
        // depend on them, including embedded frames, keep their sessions.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        defaultSettings(webView);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
        webView.setDownloadListener(getDownloadListener());
        // On API 17 and up only methods marked @JavascriptInterface are reachable from script;
        // below that level no bridge object is added, so page calls to it do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
        return webView;
    }

    /**
     * Called by page script on the WebView's bridge thread, not the UI thread, so the event is
     * posted to the host view to fire on the UI thread; the payload is {detail:{message:data}}.
     */
    @JavascriptInterface
    public void postMessage(String data) {
        HashMap<String, Object> props = new HashMap<>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("message", data);
        props.put("detail", param);
        getHostView().post(new Runnable() {
            @Override
            public void run() {
                fireEvent(RECEIVED_JSMSG, props);
            }
        });
    }

    /**
     * Ignores its argument and always fires RECEIVED_JSMSG with one fixed message text, so the
     * uni-app side recognises a scan request by that text.
     */
    @JavascriptInterface
    public void getOtherScanTheCode(String data) {
        HashMap<String, Object> props = new HashMap<>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("message", "扫码");
        props.put("detail", param);
        getHostView().post(new Runnable() {
            @Override
            public void run() {
                fireEvent(RECEIVED_JSMSG, props);
            }
        });
    }

    /**
     * Expects JSON with string keys "data" and "callback"; a missing key or bad JSON throws, which
     * is caught and logged, so nothing is posted back.
     */
    @JavascriptInterface
//    接收验证结果并回调H5
    public void getVerifyResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String verifyResult = jsonObject.getString("data");
            final String callbackName = jsonObject.getString("callback");
            // 接下来根据需要，将参数传递给H5界面
            HashMap<String, Object> param = new HashMap<>();
            param.put("captchaVerifyParam", verifyResult);
            // evaluateJavascript must run on the UI thread, hence the post.
            getHostView().post(new Runnable() {
                @Override
                public void run() {
                    // The injected script walks a dotted callback name from window and calls the
                    // last function with its parent as this; for "app.onVerify" the walk ends with
                    // f = window.app.onVerify and o = window.app, then calls f.call(window.app,
                    // result). JSONObject.quote turns both values into quoted JS string literals,
                    // so quotes or line breaks inside them cannot end the literal early.
                    String jsCode = "javascript:(function(n,v){var o=window,f=window;n.split('.').forEach(function(p){o=f;f=f[p];});f.call(o,v);})("
                            + JSONObject.quote(callbackName) + "," + JSONObject.quote(verifyResult) + ")";
                    getHostView().evaluateJavascript(jsCode, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backslash-escapes single and double quotes and turns CR and LF into the two-character
     * sequences, for placing the text inside a JS string literal; for example it's followed by a
     * line break becomes it\'s\n.
     */
    public String escapeJavaScriptString(String input) {
        // 对单引号、换行符等特殊字符进行转义处理
        return input.replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\"", "\\\""); // 对引号也进行转义
    }


    /**
     * Parses JSON with keys "data" and "callback" and relays both in the LOGIN_MSG event as
     * detail.callbackName and detail.data, leaving the uni-app side to answer the page; a parse
     * failure is only logged.
     */
    @JavascriptInterface
    public void getData(String data) {
        try {
            // 使用JSONObject解析JSON数据
            JSONObject jsonObject = new JSONObject(data);
            // 获取callback和data的值
            String dataValue = jsonObject.getString("data");
            final String callbackName = jsonObject.getString("callback");
            getHostView().post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("callbackName", callbackName);
                    param.put("data", dataValue);
                    props.put("detail", param);
                    fireEvent(LOGIN_MSG, props);
                }
            });
        } catch (Exception e) {
            // 处理解析JSON时的异常
            e.printStackTrace();
        }
    }


    /**
     * Needs only the "callback" key and relays it as detail.callbackName in the CTRIP_LOGIN event;
     * other keys are ignored.
     */
    @JavascriptInterface
    public void ctripLogin(String data) {
        try {
            // 使用JSONObject解析JSON数据
            JSONObject jsonObject = new JSONObject(data);
            // 获取callback的值
            final String callbackName = jsonObject.getString("callback");
            getHostView().post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("callbackName", callbackName);
                    props.put("detail", param);
                    fireEvent(CTRIP_LOGIN, props);
                }
            });
        } catch (Exception e) {
            // 处理解析JSON时的异常
            e.printStackTrace();
        }
    }


    /**
     * Opens EmopWebActivity with a fixed module address and the "data" value as carCode; the
     * "callback" key is read only so that its absence throws and aborts the call.
     */
    @JavascriptInterface
    public void openEmopPage(String data) {
        try {
            // 使用JSONObject解析JSON数据
            JSONObject jsonObject = new JSONObject(data);
            // 获取callback和data的值
            final String moduleUrl = "https://ebill.allinpalm.cn/geckofe/bihu/h5/";
            final String carCode = jsonObject.getString("data");
            jsonObject.getString("callback");
            // The activity start is posted to the UI thread, and it happens only when the instance
            // context is an Activity; with any other context the request is silently dropped.
            getHostView().post(new Runnable() {
                @Override
                public void run() {
                    // 在这里调用 EmopWebActivity 的静态 start 方法
                    Context context = mUniSDKInstance.getContext();
                    if (context instanceof Activity) {
                        EmopWebActivity.start((Activity) context, moduleUrl, null, null, carCode);
                    }
                }
            });
        } catch (Exception e) {
            // 处理解析JSON时的异常
            e.printStackTrace();
        }
    }


    /**
     * Same shape as ctripLogin, but fires THIRD_LOGIN.
     */
    @JavascriptInterface
    public void goThirdApp(String data) {
        try {
            // 使用JSONObject解析JSON数据
            JSONObject jsonObject = new JSONObject(data);
            // 获取callback的值
            final String callbackName = jsonObject.getString("callback");
            getHostView().post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("callbackName", callbackName);
                    props.put("detail", param);
                    fireEvent(THIRD_LOGIN, props);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes no argument; fires "close-webview" with an empty detail map so the uni-app side
     * decides how to close.
     */
    @JavascriptInterface
    public void closeWebView() {
        final HashMap<String, Object> props = new HashMap<>();
        props.put("detail", new HashMap<String, Object>());
        getHostView().post(new Runnable() {
            @Override
            public void run() {
                fireEvent("close-webview", props);
            }
        });
    }

    /**
     * Baseline settings applied once at creation; the mediaAutoPlay, userAgent and jsEnabled props
     * can change some of them later.
     */
    private void defaultSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        // Content and file URLs may load, but pages loaded from file URLs cannot read other file
        // URLs or other origins, because of the two false settings that follow.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDisplayZoomControls(false);
        // Pinch zoom is on while the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Script cannot open windows and multiple windows are off, so links that ask for a new
        // window load in this same view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        // Media waits for a user gesture by default; setMediaAutoPlay flips this.
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        // Wide viewport together with overview mode makes pages without a viewport tag start
        // zoomed out to fit the view width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
    }

    /**
     * Only logs its argument at error level with a fixed tag; it has no other effect.
     */
    @UniJSMethod
    public void gotoH5(String data) {
        Log.e("卡包", data);
    }


    /**
     * 把bitmap转换成String
     */
    public String bitmapToString(Bitmap bitmap) {
        String result = "data:image/png;base64,";
        if (bitmap == null) {
            return "data:image/png;base64,";
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // Quality 100 is passed, but PNG is lossless, so the value has no effect on the
                // output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                String data = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                result = "data:image/png;base64," + data;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing a ByteArrayOutputStream again in finally is harmless, because its close
                // has no effect on the buffered bytes.
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        } catch (Throwable ee) {
        }
        return null;
    }

    private String getPackageNameFromUrl(String str) {
        if (str != null && str.startsWith("market://")) {
            String[] split = str.split("/");
            if (split != null && split.length > 1) {
                return split[1];
            } else {
                return "com.android.vending";
            }
        }
        return "com.android.vending";
    }

    /**
     * Creates the client once; it serves both the first setup and any later call, which would
     * receive the same object.
     */
    private WebViewClient getWebViewClient() {
        if (viewClient == null) {
            viewClient = (new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK is needed when the context is not an Activity, since starting
                        // an activity from such a context otherwise throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Context context = mUniSDKInstance.getContext();
                        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
                        // If no activity is listed for the intent, resolveActivity is tried as a
                        // second check; if that also finds nothing, the user sees a toast instead
                        // of a crash from an unhandled intent.
                        if (resolveInfos.size() <= 0) {
                            //说明系统中不存在这个activity
                            if (intent.resolveActivity(context.getPackageManager()) != null) {//有此应用程序，打开应用中心。
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "未安装应用，请安装后重试。", Toast.LENGTH_SHORT).show();
                            }
                        } else { //说明系统中存在这个activity
                            if (context instanceof Activity) {
                                ((Activity) context).startActivity(intent);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                        return true;
                    }
                    return false;
                }

                // The request-based overload on API 24 and up delegates to the string version, so
                // both paths share one scheme rule.
                @TargetApi(24)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                // Fires PAGE_STARTED with detail.url; it fires once for each navigation the
                // WebView starts, including redirects.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("url", url);
                    props.put("detail", param);
                    fireEvent(PAGE_STARTED, props);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("url", url);
                    props.put("detail", param);
                    fireEvent(PAGE_FINISHED, props);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @TargetApi(23)
                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                }

                @TargetApi(21)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                // Builds {detail:{request:{url}, error:{code, desc}}}; here, unlike the page
                // events, the url sits under detail.request, not directly under detail.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> request = new HashMap<>();
                    request.put("url", failingUrl);
                    props.put("request", request);
                    HashMap<String, Object> error = new HashMap<>();
                    error.put("code", errorCode);
                    error.put("desc", description);
                    props.put("error", error);
                    HashMap<String, Object> detail = new HashMap<>();
                    detail.put("detail", props);
                    fireEvent(RECEIVED_ERROR, detail);
                }

                // On API 23 and up this overload is called for failed subresources as well as main
                // pages, and since it delegates, RECEIVED_ERROR fires for both.
                @TargetApi(23)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }

                @TargetApi(23)
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    super.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @TargetApi(21)
                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }

                @TargetApi(23)
                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                    super.onUnhandledKeyEvent(view, event);
                }

                // Relays both scale factors as floats, for example oldScale 1.0 and newScale 1.5
                // after a pinch.
                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("oldScale", oldScale);
                    param.put("newScale", newScale);
                    props.put("detail", param);
                    fireEvent(SCALE_CHANGED, props);
                }

                @Override
                public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                    super.onReceivedLoginRequest(view, realm, account, args);
                }

                @TargetApi(26)
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return super.onRenderProcessGone(view, detail);
                }

                @TargetApi(27)
                @Override
                public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                    super.onSafeBrowsingHit(view, request, threatType, callback);
                }
            });
        }
        return viewClient;
    }


    /**
     * Built once and cached like the view client; it turns progress, title and icon updates into
     * events and handles permission and file chooser requests.
     */
    private WebChromeClient getWebChromeClient() {
        if (chromeClient == null) {
            chromeClient = (new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    // Progress arrives as 0 to 100 and is sent as a fraction, so 45 becomes 0.45;
                    // getProgress uses the same scale.
                    param.put("progress", newProgress / 100f);
                    props.put("detail", param);
                    fireEvent("progressChanged", props);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("title", title);
                    props.put("detail", param);
                    fireEvent(RECEIVED_TITLE, props);
                }

                @Override
                public void onReceivedIcon(WebView view, Bitmap icon) {
                    HashMap<String, Object> props = new HashMap<>();
                    HashMap<String, Object> param = new HashMap<>();
                    // The favicon is sent as a PNG data URI from bitmapToString, so a null icon
                    // gives the bare prefix rather than null.
                    param.put("favicon", bitmapToString(icon));
                    props.put("detail", param);
                    fireEvent(RECEIVED_FAVICON, props);
                }

                @Override
                public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                    super.onReceivedTouchIconUrl(view, url, precomposed);
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    return super.onJsBeforeUnload(view, url, message, result);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                public void onGeolocationPermissionsHidePrompt() {
                    super.onGeolocationPermissionsHidePrompt();
                }

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }

                @Override
                public void onRequestFocus(WebView view) {
                    super.onRequestFocus(view);
                }

                // Grants a web request for camera or microphone only when the app itself already
                // holds the matching Android permission; it never asks the user for one.
                @TargetApi(21)
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    List<String> held = new ArrayList<>();
                    for (String resource : request.getResources()) {
                        // Video capture maps to CAMERA and audio capture to RECORD_AUDIO; any
                        // other resource maps to null and is never granted.
                        String permission = PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? Manifest.permission.CAMERA
                                : PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? Manifest.permission.RECORD_AUDIO : null;
                        if (permission != null && mUniSDKInstance.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                            held.add(resource);
                    }
                    // A request for camera plus microphone where only CAMERA is held is granted
                    // for video alone; if nothing qualifies the whole request is denied.
                    if (held.isEmpty()) request.deny(); else request.grant(held.toArray(new String[0]));
                }

                @TargetApi(23)
                @Override
                public void onPermissionRequestCanceled(PermissionRequest request) {
                    super.onPermissionRequestCanceled(request);
                }

                // Returning true tells the WebView this handler owns the callback, which must
                // later receive exactly one value; onActivityResult supplies it using request code
                // 1.
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {

                    Log.d("onShowFileChooser", Arrays.toString(fileChooserParams.getAcceptTypes()));
                    // A still-pending earlier callback gets null first, which cancels that page's
                    // request, before the new one replaces it.
                    if (mUploadFilepath != null) {
                        mUploadFilepath.onReceiveValue(null);
                    }
                    mUploadFilepath = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    String acceptTypes[] = fileChooserParams.getAcceptTypes();
                    StringBuilder type = new StringBuilder();
                    if (acceptTypes.length > 0) {
                        for (int s = 0; s < acceptTypes.length; s++)
                            if (!acceptTypes[s].isEmpty())
                                type.append(acceptTypes[s]).append(';');
                    }
                    String mimeType = "*/*";
                    if (type.length() > 0) {
                        mimeType = type.toString();
                        mimeType = mimeType.substring(0, mimeType.length() - 1);
                    }
                    i.setType(mimeType.contains(";") ? "*/*" : mimeType);
                    i.putExtra(Intent.EXTRA_MIME_TYPES, mimeType.split(";"));
                    Context context = mUniSDKInstance.getContext();
                    // The chooser opens only from an Activity context; otherwise true is still
                    // returned and the stored callback waits until the next chooser call cancels
                    // it.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
                    }
                    return true;

                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public Bitmap getDefaultVideoPoster() {
                    return super.getDefaultVideoPoster();
                }

                @Override
                public View getVideoLoadingProgressView() {
                    return super.getVideoLoadingProgressView();
                }

                @Override
                public void getVisitedHistory(ValueCallback<String[]> callback) {
                    super.getVisitedHistory(callback);
                }

            });
        }
        return chromeClient;
    }


    /**
     * Downloads are not performed here; each one becomes a DOWNLOAD_START event whose detail
     * carries url, userAgent, contentDisposition, mimetype and contentLength, and the uni-app side
     * decides what to do.
     */
    private DownloadListener getDownloadListener() {
        if (downloadListener == null) {
            downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("url", url);
                    props.put("userAgent", userAgent);
                    props.put("contentDisposition", contentDisposition);
                    props.put("mimetype", mimetype);
                    props.put("contentLength", contentLength);

                    HashMap<String, Object> detail = new HashMap<>();
                    detail.put("detail", props);
                    fireEvent(DOWNLOAD_START, detail);
                }
            };
        }
        return downloadListener;
    }


    /**
     * The prop means the opposite of the WebView setting, so mediaAutoPlay true clears the
     * user-gesture requirement.
     */
    @UniComponentProp(name = "mediaAutoPlay")
    public void setMediaAutoPlay(boolean mediaAutoPlay) {
        getHostView().getSettings().setMediaPlaybackRequiresUserGesture(!mediaAutoPlay);
    }

    @UniComponentProp(name = "userAgent")
    public void setUserAgent(String userAgent) {
        getHostView().getSettings().setUserAgentString(userAgent);
    }

    @UniComponentProp(name = "jsEnabled")
    public void setJsEnabled(boolean jsEnabled) {
        getHostView().getSettings().setJavaScriptEnabled(jsEnabled);
    }

    /**
     * Delegates with an empty header map, so both overloads end in one loadUrl call.
     */
    @UniJSMethod
    public void loadURL(String url) {
        loadURL(url, new HashMap<String, String>());
    }

    @UniJSMethod
    public void loadURL(String url, Map<String, String> headers) {
        getHostView().loadUrl(url, headers);
    }

    @UniJSMethod
    public void loadFile(String filePath) {
        getHostView().loadUrl(Uri.parse(filePath).getScheme() == null ? "file://" + filePath : filePath);
    }

    /**
     * A null base URL makes the WebView treat the HTML as having an opaque origin;
     * loadHTMLWithBaseURL lets the caller set one.
     */
    @UniJSMethod
    public void loadHTML(String html) {
        getHostView().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @UniJSMethod
    public void loadHTMLWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        getHostView().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }


    /**
     * The callback receives the script's result as JSON text, for example "\"abc\"" for a string;
     * a null callback means the result is dropped.
     */
    @UniJSMethod
    public void evalJS(String js, final UniJSCallback uniJSCallback) {
        getHostView().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (uniJSCallback != null) {
                    uniJSCallback.invoke(value);
                }
            }
        });

    }


    @UniJSMethod
    public void stopLoading() {
        getHostView().stopLoading();
    }


    @UniJSMethod
    public void reload() {
        getHostView().reload();
    }


    /**
     * Query methods here answer only through the callback; with a null callback they do nothing.
     */
    @UniJSMethod
    public void canGoBack(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().canGoBack());
        }
    }


    @UniJSMethod
    public void goBack() {
        getHostView().goBack();
    }

    @UniJSMethod
    public void canGoForward(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().canGoForward());
        }
    }

    @UniJSMethod
    public void goForward() {
        getHostView().goForward();
    }


    @UniJSMethod
    public void canGoBackOrForward(int steps, UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().canGoBackOrForward(steps));
        }
    }

    @UniJSMethod
    public void goBackOrForward(int steps) {
        getHostView().goBackOrForward(steps);
    }

    @UniJSMethod
    public void getUrl(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().getUrl());
        }
    }

    @UniJSMethod
    public void getOriginalUrl(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().getOriginalUrl());
        }
    }

    @UniJSMethod
    public void getTitle(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().getTitle());
        }
    }

    @UniJSMethod
    public void getFavicon(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(bitmapToString(getHostView().getFavicon()));
        }
    }

    /**
     * Reports the same 0 to 1 fraction as the progressChanged event.
     */
    @UniJSMethod
    public void getProgress(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            uniJSCallback.invoke(getHostView().getProgress() / 100f);
        }
    }

    /**
     * Returns the WebView hit-test type as its integer constant plus its extra value, such as a
     * link or image URL, for the last touched element.
     */
    @UniJSMethod
    public void getHitTestResult(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            WebView.HitTestResult hit = getHostView().getHitTestResult();
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", hit.getType());
            map.put("extra", hit.getExtra());
            uniJSCallback.invoke(map);
        }
    }


    @UniJSMethod
    public void clearCache(boolean includeDiskFiles) {
        getHostView().clearCache(includeDiskFiles);
    }


    /**
     * Copies the history list and sends currentIndex one-based: with three entries and the third
     * one showing, the WebView index 2 becomes 3. Each item carries url, originalUrl and title.
     */
    @UniJSMethod
    public void backForwardList(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            WebBackForwardList backForwardList = getHostView().copyBackForwardList();
            HashMap<String, Object> backForwardLists = new HashMap<>();
            backForwardLists.put("currentIndex", backForwardList.getCurrentIndex() + 1);
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();
            backForwardLists.put("items", items);
            for (int i = 0; i < backForwardList.getSize(); i++) {
                WebHistoryItem webHistoryItem = backForwardList.getItemAtIndex(i);

                HashMap<String, Object> item = new HashMap<>();
                item.put("url", webHistoryItem.getUrl());
                item.put("originalUrl", webHistoryItem.getOriginalUrl());
                item.put("title", webHistoryItem.getTitle());
                items.add(item);
            }
            uniJSCallback.invoke(backForwardLists);
        }
    }


    /**
     * Deletes a cookie by writing it again with a placeholder value and max-age=-1; name and
     * domain are required, and when either is missing the callback receives an error text and
     * nothing is written.
     */
    @UniJSMethod
    public void removeCookie(Map<String, String> cookie, final UniJSCallback uniJSCallback) {
        String cookieStr;
        if (cookie.get("name") != null && cookie.get("name").length() > 0) {
            cookieStr = cookie.get("name") + "=_;max-age=-1";
        } else {
            if (uniJSCallback != null) {
                uniJSCallback.invoke("cookie.name 为空");
            }
            return;
        }
        String url = "";
        // The cookie URL is the domain followed by the path, so name "sid", domain "host" and path
        // "/a" give "sid=_;max-age=-1;domain=host;path=/a" set on "host/a".
        if (cookie.get("domain") != null && cookie.get("domain").length() > 0) {
            cookieStr += (";domain=" + cookie.get("domain"));
            url += cookie.get("domain");
        } else {
            if (uniJSCallback != null) {
                uniJSCallback.invoke("cookie.domain 为空");
            }
            return;
        }
        if (cookie.get("path") != null) {
            cookieStr += (";path=" + cookie.get("path"));
            url += cookie.get("path");
        } else {
            cookieStr += (";path=/");
        }
        // The callback is answered with an empty string once the cookie manager finishes, whatever
        // its boolean result was.
        CookieManager.getInstance().setCookie(url, cookieStr, new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                if (uniJSCallback != null) {
                    uniJSCallback.invoke("");
                }
            }
        });
    }


    /**
     * Builds a cookie string in the order name=value, max-age, domain, path, secure, httponly;
     * name, value and domain must be non-empty, otherwise the callback receives an error text
     * naming the missing field and nothing is written.
     */
    @UniJSMethod
    public void setCookie(Map<String, String> cookie, final UniJSCallback uniJSCallback) {
        String cookieStr;
        if (cookie.get("name") != null && cookie.get("name").length() > 0) {
            cookieStr = cookie.get("name") + "=";
        } else {
            if (uniJSCallback != null) {
                uniJSCallback.invoke("cookie.name 为空");
            }
            return;
        }
        if (cookie.get("value") != null && cookie.get("value").length() > 0) {
            cookieStr += cookie.get("value");
        } else {
            if (uniJSCallback != null) {
                uniJSCallback.invoke("cookie.value 为空");
            }
            return;
        }
        if (cookie.get("max-age") != null) {
            cookieStr += (";max-age=" + cookie.get("max-age"));
        }
        String url = "";
        if (cookie.get("domain") != null && cookie.get("domain").length() > 0) {
            cookieStr += (";domain=" + cookie.get("domain"));
            url += cookie.get("domain");
        } else {
            if (uniJSCallback != null) {
                uniJSCallback.invoke("cookie.domain 为空");
            }
            return;
        }
        if (cookie.get("path") != null) {
            cookieStr += (";path=" + cookie.get("path"));
            url += cookie.get("path");
        } else {
            cookieStr += (";path=/");
        }
        // secure and httponly are added whenever the key is present, whatever its value.
        if (cookie.get("secure") != null) {
            cookieStr += (";secure");
        }
        if (cookie.get("httponly") != null) {
            cookieStr += (";httponly");
        }
        // As in removeCookie, the URL is domain plus path and the callback gets an empty string
        // whatever the result.
        CookieManager.getInstance().setCookie(url, cookieStr, new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                if (uniJSCallback != null) {
                    uniJSCallback.invoke("");
                }
            }
        });

    }

    /**
     * Completes the file chooser started by onShowFileChooser; results other than request code 1,
     * or arriving with no pending callback, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", requestCode + "," + resultCode);
        if (requestCode == 1) {
            if (null == mUploadFilepath) {
                return;
            }
            Uri[] results = null;
            // A cancelled chooser leaves results null, which tells the page no file was picked.
            if (resultCode == Activity.RESULT_OK) {
                Integer selectedImageCount = 1;
                ClipData clipData;
                try {
                    clipData = data.getClipData();
                } catch (Exception e) {
                    Log.e("Error!", e.getLocalizedMessage());
                    clipData = null;
                }
                if (clipData == null && data != null && data.getDataString() != null) {
                    selectedImageCount = data.getDataString().length();
                } else if (clipData != null) {
                    selectedImageCount = clipData.getItemCount();
                }
                results = new Uri[selectedImageCount];
                // A single pick arrives as the intent data string and becomes a one-element array;
                // multiple picks arrive as ClipData and fill the array one URI per item.
                if (data.getClipData() == null) {
                    // set the only URI here
                    results = new Uri[]{Uri.parse(data.getDataString())};
                } else {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
            }
            // The callback is cleared after answering because the WebView accepts one value per
            // chooser request.
            mUploadFilepath.onReceiveValue(results);
            mUploadFilepath = null;
        }

    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Teardown order matters: the bridge is removed and a blank page loaded so no page code keeps
     * running, the clients are cleared so no further events fire into this component, and the view
     * is detached from its parent before destroy.
     */
    @Override
    public void onActivityDestroy() {
        if (getHostView() != null) {
            getHostView().removeJavascriptInterface(JS_INTERFACE_NAME);
            getHostView().loadUrl("about:blank");
            getHostView().stopLoading();
            getHostView().setWebChromeClient(null);
            getHostView().setWebViewClient(null);
            getHostView().setDownloadListener(null);
            ((ViewGroup) getHostView().getParent()).removeView(getHostView());
            getHostView().destroy();
        }
        // The static reference is cleared only if it still points here, so a newer component
        // created since is left in place.
        if (instance == this) instance = null;
        super.onActivityDestroy();
    }

    /**
     * Lets code with no component reference fire "go-home" on the latest component, posted to its
     * UI thread; with no live instance it does nothing.
     */
    public static void goHome() {
        if (instance != null) {
            final HashMap<String, Object> props = new HashMap<>();
            final HashMap<String, Object> param = new HashMap<>();
            props.put("detail", param);
            instance.getHostView().post(new Runnable() {
                @Override
                public void run() {
                    instance.fireEvent("go-home", props);
                }
            });
        }

    }
}
