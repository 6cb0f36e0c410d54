package com.pingan.networkmonitor;

/**
 * 资源文件库
 */
public final class R {
    private R() {

    }


}
