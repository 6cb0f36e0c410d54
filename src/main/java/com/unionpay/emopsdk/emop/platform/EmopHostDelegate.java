package com.unionpay.emopsdk.emop.platform;

import android.content.Intent;

/**
 * 授权给引导页的辅助接口
 */
public interface EmopHostDelegate {
    /**
     * 后退按键的事件调用。
     *
     * @return true 为拦截事件，否则将交给后续的流程处理
     */
    boolean onBackPressed();

    /**
     * 宿主开始销毁相关
     */
    void onHostDestroy();

    /**
     * 宿主暂停相关
     */
    void onHostPause();

    /**
     * 宿主开始重启显示
     */
    void onHostResume();

    /**
     * 用于窗体返回接收
     *
     * @return true，表示处理
     * false，表示不处理，原始业务将返回值传递
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
