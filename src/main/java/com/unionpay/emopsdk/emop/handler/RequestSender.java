package com.unionpay.emopsdk.emop.handler;

import com.unionpay.emopsdk.emop.bridge.AsyncResult;
import com.unionpay.emopsdk.emop.model.StatusResult;
import com.unionpay.emopsdk.emop.webmodel.SchemeWatch;
import com.unionpay.emopsdk.emop.webmodel.UrlSource;
import com.unionpay.emopsdk.emop.webmodel.WebMessage;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;
import com.unionpay.emopsdk.emop.webmodel.WebViewRef;

/**
 * Methods return nothing; each outcome comes back through its AsyncResult argument, typed per
 * request.
 */
public interface RequestSender {
    void sendSecureRequest(WebWindow webWindow, AsyncResult<WebViewRef> ref, WebViewConfig config);

    void sendPlainRequest(WebWindow webWindow, AsyncResult<Void> ref, WebMessage message);

    void requestStatus(WebWindow webWindow, AsyncResult<StatusResult> ref, String deviceId, SchemeWatch schemeWatch);

    void sendUrlRequest(WebWindow webWindow, AsyncResult<Void> ref, String name, UrlSource config);

    /**
     * args is variadic and may be empty.
     */
    void sendMessage(WebWindow webWindow, AsyncResult<Void> ref, String... args);
}
