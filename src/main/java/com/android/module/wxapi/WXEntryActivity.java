/*
 * Receives WeChat's callback intents, lets the OpenSDK turn each one into a response, and hands
 * the response by error code to the success, cancel or fail method of one listener kept in a
 * static field. The activity finishes right after handling, whether it was started fresh or reused
 * through onNewIntent. Requests coming from WeChat are ignored.
 */
package com.android.module.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信的回调，按错误码交给监听者
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface WxEntryListener {
        void onSuccess(BaseResp resp);

        void onFail(BaseResp resp);

        void onCancel(BaseResp resp);
    }

    /**
     * Static, so it is shared by every instance; a later set replaces the earlier listener, and
     * null turns the callbacks off.
     */
    private static WxEntryListener listener;

    public static void setWxEntryListener(WxEntryListener wxEntryListener) {
        listener = wxEntryListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // A null app id is enough here because the object only parses the intent; the handler
        // methods run inside handleIntent, before finish.
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onSuccess(resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(resp);
        } else {
            // Every code other than OK and user cancel counts as a failure.
            listener.onFail(resp);
        }
    }
}
