/*
 * Wraps one WeChat OpenSDK IWXAPI, created and registered with the given app id, and sends two
 * kinds of request through it: picking invoices from the card package and opening a mini program
 * page. Each request method returns only whether sendReq accepted the request, not the user's
 * answer.
 */
package com.android.module.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信发票卡包、小程序请求
 */
public class WXUtil {
    /** 小程序原始 id */
    public static final String MINI_PROGRAM_ID = "YOUR_WX_MINI_PROGRAM_ID";

    private final IWXAPI api;

    private WXUtil(Context context, String appId) {
        // The application context keeps the API object from holding on to an activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        api.registerApp(appId);
    }

    public static WXUtil getInstance(Context context, String appId) {
        // Each call builds and registers a new IWXAPI, so no instance is shared between callers.
        return new WXUtil(context, appId);
    }

    /** 打开发票卡包选择发票 */
    public boolean wxChooseCard(String appId) {
        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        req.appId = appId;
        req.cardType = "INVOICE";
        // "1" lets the user pick several invoices in one go.
        req.canMultiSelect = "1";
        return api.sendReq(req);
    }

    /** 打开小程序页面 */
    public boolean wxMiniProgram(String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // userName takes the mini program's original id, not the app id the API was registered
        // with.
        req.userName = MINI_PROGRAM_ID;
        req.path = path;
        return api.sendReq(req);
    }
}
