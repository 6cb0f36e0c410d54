package com.unionpay.emopsdk.emop.bridge;

public interface BridgeInterceptor {

    /**
     * 手动处理js调用
     * 给了一个拦截能力
     * @param bridge
     * @param request
     * @param invoker
     * @param jsonRequest
     * @return 返回true 表示处理了不执行反射了，false表示要执行反射代码。
     */
    boolean intercept(JsBridge bridge, BridgeRequest request, MethodInvoker invoker, String jsonRequest);

}
