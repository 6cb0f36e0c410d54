/*
 * Base for an action that carries a code and JSON data, and that a subclass completes by reject,
 * finish or cancel. Each no-argument form passes null as the payload to its abstract overload.
 * Consumer.onActionInvoke receives an action and returns a boolean.
 */
package com.unionpay.emopsdk.emop.platform;

import org.json.JSONObject;

public abstract class EmopAction {

    private final String code;
    private final JSONObject data;

    public String getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }


    public EmopAction(String code, JSONObject data) {
        this.code = code;
        this.data = data;
    }


    public void reject() {
        reject(null);
    }

    public abstract void reject(JSONObject error);


    public void finish() {
        finish(null);
    }

    public abstract void finish(JSONObject result);

    public void cancel() {
        cancel(null);
    }

    public abstract void cancel(JSONObject result);

    public interface Consumer {
        boolean onActionInvoke(EmopAction action);
    }

}
