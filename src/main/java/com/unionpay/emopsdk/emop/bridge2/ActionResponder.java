/*
 * Adapts a platform EmopAction to a waiting JavaScript call. It is built from the request's code
 * and data, and each of its three outcomes wraps the result JSON in a CommonResponse with a
 * matching status. That response then resolves the pending AsyncResult.
 */
package com.unionpay.emopsdk.emop.bridge2;

import com.unionpay.emopsdk.emop.bridge.AsyncResult;
import com.unionpay.emopsdk.emop.model.StatusCode;
import com.unionpay.emopsdk.emop.platform.EmopAction;
import com.unionpay.emopsdk.emop.webmodel.CommonModels;

import org.json.JSONObject;

public class ActionResponder extends EmopAction {

    /**
     * The page's pending call. Every outcome goes through resolve, never reject, so only the
     * status field tells the page how the action ended.
     */
    private final AsyncResult<CommonModels.CommonResponse> resolver;

    public ActionResponder(AsyncResult<CommonModels.CommonResponse> resolver, CommonModels.CommonResult request) {
        super(request.code, request.data);
        this.resolver = resolver;
    }

    @Override
    public void finish(JSONObject result) {
        CommonModels.CommonResponse response = new CommonModels.CommonResponse();
        response.data = result;
        response.status = StatusCode.OK;
        resolver.resolve(response);
    }

    @Override
    public void cancel(JSONObject result) {
        CommonModels.CommonResponse response = new CommonModels.CommonResponse();
        response.data = result;
        response.status = StatusCode.CANCELED;
        resolver.resolve(response);
    }

    @Override
    public void reject(JSONObject result) {
        // A failed action still reaches the page as a resolved response with FAILED status, not as
        // a rejected promise.
        CommonModels.CommonResponse response = new CommonModels.CommonResponse();
        response.data = result;
        response.status = StatusCode.FAILED;
        resolver.resolve(response);
    }
}
