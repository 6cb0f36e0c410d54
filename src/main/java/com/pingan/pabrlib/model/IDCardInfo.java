/*
 * Two public fields, null until set; IDCardInfoHolder keeps the current one.
 */
package com.pingan.pabrlib.model;

/**
 * OCR识别出的身份证信息
 */
public class IDCardInfo {
    public String name;
    public String cardNum;
}
