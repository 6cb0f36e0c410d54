// Stand-in for the WeChat open SDK: sends a request to the WeChat app as an intent carrying its Bundle
// (false when no WeChat app takes it) and reads WeChat's answer back out of the intent it delivers.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

public class IWXAPI {
    public static final String WX_PACKAGE = "com.tencent.mm";
    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean sendReq(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
                .putExtras(bundle)
                .putExtra("wx_sender", context.getPackageName())
                .putExtra("wx_senderAppId", appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null || bundle.getInt("wx_type") != ChooseCardFromWXCardPackage.TYPE) {
            return false;
        }
        BaseResp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.fromBundle(bundle);
        handler.onResp(resp);
        return true;
    }
}
