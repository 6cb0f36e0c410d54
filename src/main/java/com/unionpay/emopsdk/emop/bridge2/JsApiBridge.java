/*
 * Exposes native container features to a web page through the JsBridge. Each @JsMethod receives an
 * AsyncResult the page waits on, plus decoded arguments. It either handles the call here or
 * forwards it to the container's module API, its window API or the WebWindow it belongs to. The
 * constructor binds the bridge to the window's script evaluator and JS interface registration,
 * under fixed namespaces and the window's id. intercept lets a module API that implements
 * EmopApiMessage.Interceptor take over untagged calls. Several methods reject a null argument with
 * an "invalid args" native error.
 */
package com.unionpay.emopsdk.emop.bridge2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.unionpay.emopsdk.emop.EmopConfig;
import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.bridge.AsyncResult;
import com.unionpay.emopsdk.emop.bridge.BridgeInterceptor;
import com.unionpay.emopsdk.emop.bridge.BridgeRequest;
import com.unionpay.emopsdk.emop.bridge.JsBridge;
import com.unionpay.emopsdk.emop.bridge.JsMethod;
import com.unionpay.emopsdk.emop.bridge.MethodInvoker;
import com.unionpay.emopsdk.emop.bridge.NativeError;
import com.unionpay.emopsdk.emop.bridge.message.DialogMessages;
import com.unionpay.emopsdk.emop.bridge.message.EmopInitInfo;
import com.unionpay.emopsdk.emop.bridge.message.SchemeWatchMessage;
import com.unionpay.emopsdk.emop.bridge.message.SecureMessage;
import com.unionpay.emopsdk.emop.bridge.message.ToastMessage;
import com.unionpay.emopsdk.emop.bridge.message.UrlSourceMessage;
import com.unionpay.emopsdk.emop.bridge.message.WebViewIdsMessage;
import com.unionpay.emopsdk.emop.future.SimplePromises;
import com.unionpay.emopsdk.emop.handler.RequestSender;
import com.unionpay.emopsdk.emop.handler.WebWindow;
import com.unionpay.emopsdk.emop.model.Environments;
import com.unionpay.emopsdk.emop.model.IdentitySafeCheck;
import com.unionpay.emopsdk.emop.model.OAuth;
import com.unionpay.emopsdk.emop.model.ScanQRCode;
import com.unionpay.emopsdk.emop.model.StatusCode;
import com.unionpay.emopsdk.emop.model.StatusResult;
import com.unionpay.emopsdk.emop.platform.EmopAction;
import com.unionpay.emopsdk.emop.platform.EmopApiMessage;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;
import com.unionpay.emopsdk.emop.webmodel.CommonModels;
import com.unionpay.emopsdk.emop.webmodel.ErrorModels;
import com.unionpay.emopsdk.emop.webmodel.PageModels;
import com.unionpay.emopsdk.emop.webmodel.WebMessage;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;
import com.unionpay.emopsdk.emop.webmodel.WebViewRef;

import java.util.HashMap;

public final class JsApiBridge extends JsBridge implements BridgeInterceptor{

    /**
     * Passed to the base JsBridge as its interface and callback namespaces.
     */
    private static final String JS_NAMESPACE = "_n"+"$obpsdk";
    private static final String CALLBACK_NAMESPACE = "obpsdk"+".$ncb";
    /**
     * Tags group the bridge methods. The untagged ones are closeApp, dispatchAction,
     * identitySafeCheck, oauth and scanQRCode, and only these can reach the platform interceptor.
     */
    private static final String WINDOW_TAG = "window";
    private static final String INNER_TAG = "sdk_inner_impl";


    /**
     * All four fields are set once in the constructor. moduleApi and windowApi are fetched from
     * the container at that moment, so methods using these fields keep those instances even if the
     * container later returns different ones.
     */
    private EmopContainer container;
    private EmopPlatformApi moduleApi;
    private RequestSender windowApi;
    private WebWindow webWindow;


    public JsApiBridge(WebWindow webWindow, EmopContainer container) {
        // Anonymous host adapter that forwards script evaluation and JS interface registration to
        // the WebWindow this bridge serves.
        super(new JsBridge.WebViewHost() {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                webWindow.evaluateScript(script, callback);
            }

            @Override
            @JavascriptInterface
            public void addJavascriptInterface(Object object, String name) {
                webWindow.addJsInterface(object, name);
            }
        }, JS_NAMESPACE, CALLBACK_NAMESPACE, webWindow.getWindowId());

        this.container = container;
        this.moduleApi = container.getModuleJsApi();
        this.windowApi = container.getWindowApi();
        this.webWindow = webWindow;
    }

    /**
     * Launches the URL as an ACTION_VIEW intent and reports through the callback once on each
     * path. It reports an error code when the string is null, when no activity can handle the
     * intent, or when the launch throws for another reason. Otherwise it reports success with a
     * null code.
     */
    private void openUrl(String urlStr, LaunchCallback callback) {
        Uri uri = null;
        try {
            uri = Uri.parse(urlStr);
        } catch (Exception e) {
        }
        if(urlStr==null) {
            callback.onResult(false, ErrorModels.ErrorCode.URL_PARSE_ERROR);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            container.getContext().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            callback.onResult(false, ErrorModels.ErrorCode.APP_NOT_FOUND);
            return;
        } catch (Exception e){
            callback.onResult(false, ErrorModels.ErrorCode.LAUNCH_FAILED);
            return;
        }
        // Success means only that startActivity returned without throwing.
        callback.onResult(true, null);
    }

    /**
     * error is null when success is true.
     */
    public interface LaunchCallback {
        void onResult(boolean success, ErrorModels.ErrorCode error);
    }

    @JsMethod(name = "closeApp")
    public void closeApp(final AsyncResult<StatusResult> result) {
        moduleApi.exit(SimplePromises.withCallback(new SimplePromises.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean input) {
                // A null or false answer from exit resolves with CANCELED; only an exception from
                // exit reaches reject.
                if(input!=null && input) {
                    result.resolve(StatusResult.status(StatusCode.OK));
                } else {
                    result.resolve(StatusResult.status(StatusCode.CANCELED));
                }
            }

            @Override
            public void onError(Exception e) {
                result.reject(e);
            }
        }));
    }


    @JsMethod(name = "dispatchAction")
    public void dispatchAction(AsyncResult<CommonModels.CommonResponse> result, CommonModels.CommonResult request) {
        boolean success;
        // Actions are handled only when the module API implements EmopAction.Consumer, and the
        // ActionResponder it receives resolves the page's result later. If there is no consumer,
        // or the consumer returns false, the call is rejected at once as function-not-found. A
        // consumer that returns false should therefore leave the responder unused.
        if(moduleApi instanceof EmopAction.Consumer) {
            EmopAction.Consumer consumer = (EmopAction.Consumer) moduleApi;
            success = consumer.onActionInvoke(new ActionResponder(result, request));
        } else {
            success = false;
        }
        if(!success) {
            result.reject(NativeError.funcNotFound.toThrowable());
        }
    }

    @Deprecated
    @JsMethod(name = "pageSetAppBar", tag = INNER_TAG)
    public void setAppBar(AsyncResult<Void> result, PageModels.PageTitle title) {
        // Resolves with null as soon as updateTitle returns; no status is reported back.
        webWindow.updateTitle(title);
        result.resolve(null);
    }


    @JsMethod(name = "launchUrl", tag = INNER_TAG)
    public void launchUrl(final AsyncResult<ErrorModels.ErrorResult> result, ErrorModels.ErrorUrl data) {
        // Null data or an empty URL is rejected before any launch. A launch that fails instead
        // resolves with FAILED and an error code, so the page sees two different kinds of failure.
        if(data == null || TextUtils.isEmpty(data.url)) {
            result.reject(NativeError.ofMessage("invalid args").toThrowable());
            return;
        }
        try {
            openUrl(data.url, new LaunchCallback() {
                @Override
                public void onResult(boolean success, ErrorModels.ErrorCode error) {
                    ErrorModels.ErrorResult response = new ErrorModels.ErrorResult();
                    response.errorCode = error;
                    response.status = success ? StatusCode.OK : StatusCode.FAILED;
                    result.resolve(response);
                }
            });
        } catch (Exception e) {
            result.reject(e);
        }
    }

    @JsMethod(name = "createWindow", tag = WINDOW_TAG)
    public void createWindow(AsyncResult<WebViewRef> result, WebViewConfig windowConfig) {
        // Window operations pass this bridge's own WebWindow so the window API knows which window
        // made the request; the window API then owns the result.
        windowApi.createWindow(webWindow, result, windowConfig);
    }

    @JsMethod(name = "windowPostMessage", tag = WINDOW_TAG)
    public void windowPostMessage(AsyncResult<Void> result, WebMessage message) {
        windowApi.postMessage(webWindow, result, message);
    }

    @JsMethod(name = "alert", tag = INNER_TAG)
    public void alert(AsyncResult<DialogMessages.DialogResult> result, DialogMessages.DialogContent dialogContent) {
        container.alert(result, dialogContent);
    }

    @JsMethod(name = "closeWindow", tag = WINDOW_TAG)
    public void closeWindow(AsyncResult<Void> result, WebViewIdsMessage message) {
        // Only a null message is rejected; a null webViewIds list inside it goes straight to the
        // window API.
        if(message==null) {
            result.reject(NativeError.ofMessage("invalid args").toThrowable());
            return;
        }
        windowApi.closeWindows(webWindow, result, message.webViewIds);
    }

    @JsMethod(name = "setDisplaySecure", tag = INNER_TAG)
    public void setDisplaySecure(final AsyncResult<StatusResult> result, SecureMessage secureMessage) {
        if(secureMessage==null) {
            result.reject(NativeError.ofMessage("invalid args").toThrowable());
            return;
        }
        try {
            // The container answers through DisplaySecureResult, and ok=false maps to FAILED. The
            // catch covers only exceptions thrown synchronously by setDisplaySecure.
            container.setDisplaySecure(secureMessage.secure, new EmopContainer.DisplaySecureResult() {
                @Override
                public void onResult(boolean ok) {
                    result.resolve(StatusResult.status(ok ? StatusCode.OK : StatusCode.FAILED));
                }
            });
        } catch (Exception e) {
            result.reject(e);
        }
    }

    @JsMethod(name = "windowSetSchemeWatch", tag = WINDOW_TAG)
    public void windowSetSchemeWatch(final AsyncResult<StatusResult> result, SchemeWatchMessage messages) {
        if(messages==null) {
            result.reject(NativeError.ofMessage("invalid args").toThrowable());
            return;
        }
        // webViewId and schemeWatch are passed on unchecked; validating them is left to the window
        // API.
        windowApi.setSchemeWatch(webWindow, result, messages.webViewId, messages.schemeWatch);
    }

    @JsMethod(name = "toast", tag = INNER_TAG)
    public void toast(AsyncResult<StatusResult> result, ToastMessage message) {
        try {
            // The message is not null-checked. A null ToastMessage throws inside the try and
            // becomes a rejection instead of escaping. The duration comes from getDurationCode.
            Toast.makeText(container.getContext(), message.content, message.getDurationCode()).show();
            result.resolve(StatusResult.status(StatusCode.OK));
        } catch (Exception e) {
            result.reject(e);
        }
    }

    @JsMethod(name = "windowLoad", tag = WINDOW_TAG)
    public void windowLoad(AsyncResult<Void> callback, UrlSourceMessage options) {
        if(options==null) {
            callback.reject(NativeError.ofMessage("invalid args").toThrowable());
            return;
        }
        windowApi.loadUrl(webWindow, callback, options.webViewId, options.urlSource);
    }

    @JsMethod(name = "identitySafeCheck")
    public void identitySafeCheck(AsyncResult<IdentitySafeCheck.Result> result, IdentitySafeCheck.Options options) {
        // identitySafeCheck, oauth and scanQRCode hand the AsyncResult to the module API
        // unchanged, and the module API then owns resolving it.
        moduleApi.identitySafeCheck(result, options);
    }

    @JsMethod(name = "oauth")
    public void oauth(AsyncResult<OAuth.Result> result, OAuth.Options options) {
        moduleApi.oauth(result, options);
    }

    @JsMethod(name = "setWindowResult", tag = WINDOW_TAG)
    public void setWindowResult(AsyncResult<Void> result, HashMap data) {
        // Stores the page-supplied map on the window as its extra data, then resolves at once with
        // null.
        webWindow.setExtraData(data);
        result.resolve(null);
    }

    // Calls tagged as window or SDK-internal are never handed to the platform interceptor.
    @Override
    public boolean intercept(JsBridge bridge, BridgeRequest request, MethodInvoker invoker, String data) {
        // When moduleApi is not an interceptor, every call gets false here. Otherwise the tag
        // check runs first, untagged calls go to onApiMessage, and its return value is what
        // intercept returns.
        if(moduleApi instanceof EmopApiMessage.Interceptor) {
            EmopApiMessage.Interceptor apiMessageHandler = (EmopApiMessage.Interceptor) moduleApi;
            String tag = invoker.getAnnotation().tag();
            if(WINDOW_TAG.equals(tag) || INNER_TAG.equals(tag)) {
                return false;
            }
            // The BridgeMessage carries the raw data string and replies by callback id, so an
            // intercepting platform can answer the page itself.
            return apiMessageHandler.onApiMessage(new BridgeMessage(bridge, request, data));
        } else {
            return false;
        }
    }

    @JsMethod(name = "getEnvironments", tag = INNER_TAG)
    public void getEnvironments(final AsyncResult<EmopInitInfo> result) {
        // The config is read before the asynchronous call and captured, so both callbacks build
        // EmopInitInfo from it.
        final EmopConfig config = container.getConfig();
        container.getModuleJsApi().getEnvironments(SimplePromises.withCallback(
            new SimplePromises.Callback<Environments>() {
                @Override
                public void onSuccess(Environments environments) {
                    EmopInitInfo info = new EmopInitInfo(config, environments);
                    result.resolve(info);
                }
                @Override
                public void onError(Exception e) {
                    // A failed environment lookup still resolves, with null environments, so on
                    // both paths the page receives at least the config.
                    EmopInitInfo info = new EmopInitInfo(config, null);
                    result.resolve(info);
                }
            }));
    }

    @JsMethod(name = "scanQRCode")
    public void scanQRCode(AsyncResult<ScanQRCode.Result> result) {
        moduleApi.scanQRCode(result);
    }
}
