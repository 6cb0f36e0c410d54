/*
 * Pairs a target webViewId with the SchemeWatch to apply to that view, as a Serializable object
 * with JsonKey-tagged fields.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.webmodel.SchemeWatch;

import java.io.Serializable;

public class SchemeWatchMessage implements Serializable {
    private static final long serialVersionUID = -298967142703328369L;
    @JsonKey("webViewId")
    public String webViewId;
    @JsonKey("schemeWatch")
    public SchemeWatch schemeWatch;
}
