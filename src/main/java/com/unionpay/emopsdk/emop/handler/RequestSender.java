/*
 * Contract for sending window requests from a WebWindow. Each call names the calling window and
 * passes an AsyncResult that receives the outcome: a WebViewRef for a new window, a StatusResult
 * for a scheme watch, and Void for the others. Some calls target another window by its id.
 */
package com.unionpay.emopsdk.emop.handler;

import com.unionpay.emopsdk.emop.bridge.AsyncResult;
import com.unionpay.emopsdk.emop.model.StatusResult;
import com.unionpay.emopsdk.emop.webmodel.SchemeWatch;
import com.unionpay.emopsdk.emop.webmodel.UrlSource;
import com.unionpay.emopsdk.emop.webmodel.WebMessage;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;
import com.unionpay.emopsdk.emop.webmodel.WebViewRef;

public interface RequestSender {
    void createWindow(WebWindow webWindow, AsyncResult<WebViewRef> result, WebViewConfig config);

    void postMessage(WebWindow webWindow, AsyncResult<Void> result, WebMessage message);

    void setSchemeWatch(WebWindow webWindow, AsyncResult<StatusResult> result, String targetWindowId, SchemeWatch schemeWatch);

    void loadUrl(WebWindow webWindow, AsyncResult<Void> result, String targetWindowId, UrlSource urlSource);

    /**
     * windowIds is variadic and may be empty.
     */
    void closeWindows(WebWindow webWindow, AsyncResult<Void> result, String... windowIds);
}
