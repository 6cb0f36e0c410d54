/*
 * Mutable page snapshot of load progress, title and back/forward flags, each field tagged with its
 * JSON key.
 */
package com.unionpay.emopsdk.emop.handler;

import com.unionpay.emopsdk.emop.json.JsonKey;

public class WebViewState {
    @JsonKey("newProgress")
    public int progress;
    @JsonKey("title")
    public String title;

    @JsonKey("canGoBack")
    public boolean canGoBack;

    @JsonKey("canGoForward")
    public boolean canGoForward;
}
