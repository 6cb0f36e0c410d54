/*
 * Singleton holding the last IDCardInfo set; volatile, so a value set on one thread is seen by
 * readers on another, and null until the first set.
 */
package com.pingan.pabrlib.helper;

import com.pingan.pabrlib.model.IDCardInfo;

/**
 * 保存OCR识别出的身份证信息，供人工审核使用
 */
public class IDCardInfoHolder {
    private static final IDCardInfoHolder INSTANCE = new IDCardInfoHolder();
    private volatile IDCardInfo idCardInfo;

    public static IDCardInfoHolder getInstance() {
        return INSTANCE;
    }

    public void setIdCardInfo(IDCardInfo idCardInfo) {
        this.idCardInfo = idCardInfo;
    }

    public IDCardInfo getIdCardInfo() {
        return idCardInfo;
    }
}
