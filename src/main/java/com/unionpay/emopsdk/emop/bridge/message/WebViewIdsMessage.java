/*
 * Serializable holder for an array of web view ids under one JsonKey field; the array may be null.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class WebViewIdsMessage implements Serializable {
    private static final long serialVersionUID = 6174563025449658603L;
    @JsonKey("webViewIds")
    public String[] webViewIds;
}
