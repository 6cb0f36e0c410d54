/*
 * Either the recognized card info arrives, or a type and a failure message.
 */
package com.pingan.pabrlib.manual.ocr;

import com.pingan.pabrlib.model.IDCardInfo;

/**
 * 身份证OCR结果回调
 */
public interface OCRIDListener {
    void onSuccess(IDCardInfo idInfo);

    void onFailed(String type, String errMsg);
}
