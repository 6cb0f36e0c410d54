/*
 * Holds two response envelopes whose data payload stays an untyped org.json JSONObject.
 * CommonResponse pairs that payload with a StatusCode, and CommonResult pairs it with a plain
 * string code.
 */
package com.unionpay.emopsdk.emop.webmodel;

import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.model.StatusCode;

import java.io.Serializable;

import org.json.JSONObject;

public class CommonModels {

  public static class CommonResponse implements Serializable {

    private static final long serialVersionUID = -2389742680698294033L;

    @JsonKey("status")
    public StatusCode status;

    @JsonKey("data")
    public JSONObject data;

    /**
     * ObjectAdapter.deserialize calls this public no-argument constructor through newInstance.
     */
    public CommonResponse() {
    }
  }

  public static class CommonResult implements Serializable {

    private static final long serialVersionUID = -4765698009444442749L;

    @JsonKey("code")
    public String code;

    @JsonKey("data")
    public JSONObject data;

    public CommonResult() {
    }
  }
}
