/*
 * One call message from a web view, identified by web view id and callback id and answered through
 * reply. Interceptor.onApiMessage handles such a message and returns a boolean.
 */
package com.unionpay.emopsdk.emop.platform;

/**
 * 接口调用的消息对象的抽象
 */
public interface EmopApiMessage {

    /**
     * 资源句柄
     */
    String getWebViewId();

    /**
     * 获取消息
     */
    String getMessage();

    /**
     * 截取回调id
     */
    String getCallbackId();

    /**
     * 回调
     */
    void reply(String message);

    interface Interceptor {
        /**
         * 拦截处理进行消息调用
         */
        boolean onApiMessage(EmopApiMessage message);
    }
}
