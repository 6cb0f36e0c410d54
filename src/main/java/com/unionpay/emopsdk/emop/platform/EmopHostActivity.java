package com.unionpay.emopsdk.emop.platform;

import com.unionpay.emopsdk.emop.EmopContainer;

/**
 * 扩展activity，用于提供给{@link com.unionpay.emopsdk.emop.EmopContainer}相关的生命周期提供实现能力
 */
public interface EmopHostActivity {


    /**
     * 当引导页附加的时候
     */
    void onAttachEmopContainer(EmopContainer emopContainer, EmopHostDelegate emopHostDelegate);

    /**
     * 当引导页被移除的时候
     */
    void onDetachEmopContainer(EmopContainer emopContainer, EmopHostDelegate emopHostDelegate);
}
