/*
 * Holds one call parsed from the JSON that JavaScript posts: the callback id under key cbid, the
 * function name and the positional args. It also holds the AsyncResult that MethodInvoker attaches
 * when the target method takes one.
 */
package com.unionpay.emopsdk.emop.bridge;

import com.unionpay.emopsdk.emop.json.JsonKey;

import java.io.Serializable;
import java.util.List;

public class BridgeRequest implements Serializable {

	private static final long serialVersionUID = -2088875584888644210L;
	@JsonKey("cbid")
    private String callbackId;
    @JsonKey("funcName")
    private String funcName;
    @JsonKey("args")
    private List<Object> args;
    /**
     * Has no JsonKey, so it is not read from the posted JSON; MethodInvoker sets it while building
     * arguments, and it stays null for methods without an AsyncResult parameter.
     */
    private AsyncResult callback;

    public List<Object> getArgs() {
        return args;
    }

    public void setCallback(AsyncResult callback) {
        this.callback = callback;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    public AsyncResult getCallback() {
        return callback;
    }
}
