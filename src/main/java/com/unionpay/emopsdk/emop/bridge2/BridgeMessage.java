/*
 * Wraps one raw bridge call so the platform can handle it itself. It keeps the call's callback id
 * and raw message text, and reports the bridge's endpoint name as the web view id. Replies go back
 * through the bridge under the same callback id.
 */
package com.unionpay.emopsdk.emop.bridge2;

import com.unionpay.emopsdk.emop.bridge.BridgeRequest;
import com.unionpay.emopsdk.emop.bridge.JsBridge;
import com.unionpay.emopsdk.emop.platform.EmopApiMessage;

public class BridgeMessage implements EmopApiMessage {

    private final JsBridge bridge;
    private final String callbackId;
    private final String message;

    public BridgeMessage(JsBridge bridge, BridgeRequest request, String message) {
        this.bridge = bridge;
        this.message = message;
        this.callbackId = request.getCallbackId();
    }

    @Override
    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getWebViewId() {
        return bridge.getEndpointName();
    }

    @Override
    public void reply(String message) {
        // The callback id was captured at construction, so every reply targets the call that
        // created this message.
        bridge.postEvaluate(callbackId, message);
    }
}
