/*
 * Pairs a target webViewId with the UrlSource to load, as a Serializable object with
 * JsonKey-tagged fields.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.webmodel.UrlSource;

import java.io.Serializable;

public class UrlSourceMessage implements Serializable {
    private static final long serialVersionUID = -7070039366813820323L;
    @JsonKey("webViewId")
    public String webViewId;
    @JsonKey("urlSource")
    public UrlSource urlSource;
}
