/*
 * Listener contract registered through JsBridge.addListener; each hook receives the call's
 * CallContext.
 */
package com.unionpay.emopsdk.emop.bridge;

public interface CallListener {

    //是否需要拦截自己处理
    boolean shouldHandle(CallContext callContext);
    //是否要继续执行js该方法的回调函数
    boolean shouldHandleResult(CallContext callContext,Object result);

}
