/*
 * Minimal Serializable result holding only a StatusCode. It is stored under the KEY_STATUS JSON
 * key and built with the status factory.
 */
package com.unionpay.emopsdk.emop.model;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;

public class StatusResult implements Serializable {

    public static final String KEY_STATUS = "status";
    private static final long serialVersionUID = 1442379776435645581L;

    @JsonKey(KEY_STATUS)
    public StatusCode status;

    public static StatusResult status(StatusCode status) {
        StatusResult result = new StatusResult();
        result.status = status;
        return result;
    }

}
