/*
 * Pairs a parsed request with the invoker chosen for it, so a reply from MethodInvoker or
 * InvokerCallback can reach the request's callback id through JsBridge.sendResponse.
 */
package com.unionpay.emopsdk.emop.bridge;

public class CallContext {

    private final BridgeRequest request;
    private final MethodInvoker invoker;

    public CallContext(BridgeRequest request, MethodInvoker invoker) {
        this.request = request;
        this.invoker = invoker;
    }

    public MethodInvoker getInvoker() {
        return invoker;
    }

    public BridgeRequest getRequest() {
        return request;
    }
}
