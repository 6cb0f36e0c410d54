/*
 * Serializable holder for one JsonKey-tagged flag, named secure, whose default is false.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class SecureMessage implements Serializable {
    private static final long serialVersionUID = -4934088392302811987L;
    @JsonKey("secure")
    public boolean secure;
}
