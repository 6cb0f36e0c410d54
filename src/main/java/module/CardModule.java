/*
 * Exposes three JS-callable methods to a uni-app page: choose invoices from the WeChat card
 * package, pick an Alipay invoice, and open a WeChat mini program. Each JS method hands off to a
 * public helper that starts the request. WeChat calls go through WXUtil with a fixed app id. Card
 * results return through WXEntryActivity's static listener, and Alipay results through an
 * OpenAuthTask.Callback. The mini-program method never invokes its callback.
 */
package module;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.OpenAuthTask;
import com.android.module.utils.WXUtil;
import com.android.module.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class CardModule extends UniModule {
    /**
     * 发票卡包
     */
    public void openWxCard() {
        // Nothing is launched when no uni instance is attached, and no error reaches the caller.
        if (mUniSDKInstance != null) {
            WXUtil.getInstance(mWXSDKInstance.getContext(), "YOUR_WX_APP_ID").wxChooseCard("YOUR_WX_APP_ID");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getInvoiceList(JSONObject options, UniJSCallback callback) {
        openWxCard();
        // The listener is registered after the chooser is opened. Only a
        // ChooseCardFromWXCardPackage.Resp whose card list is neither empty nor "[]" reaches JS;
        // every other outcome leaves callback uninvoked.
        WXEntryActivity.setWxEntryListener(new WXEntryActivity.WxEntryListener() {
            @Override
            public void onSuccess(BaseResp resp) {
                // 微信发票选择回调
                if (resp instanceof ChooseCardFromWXCardPackage.Resp) {
                    ChooseCardFromWXCardPackage.Resp cardResp = (ChooseCardFromWXCardPackage.Resp) resp;
                    if (!TextUtils.isEmpty(cardResp.cardItemList) && !cardResp.cardItemList.equals("[]")) {
                        callback.invoke(cardResp.cardItemList);
                    }
                }

            }

            @Override
            public void onFail(BaseResp resp) {

            }

            @Override
            public void onCancel(BaseResp resp) {

            }
        });

    }

    /**
     * 支付宝发票
     *
     * @param urlParam 业务详情页的URL
     */
    public void openAlipayCard(Activity activity, String urlParam, OpenAuthTask.Callback callback) {
        // The Alipay invoice task reads the page URL from this map under the key "url".
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("url", urlParam);
        final OpenAuthTask task = new OpenAuthTask(activity);
        // The result arrives later through callback, not as a return value.
        task.execute("alipaysdk", OpenAuthTask.BizType.Invoice, bizParams, callback);
    }

    @UniJSMethod(uiThread = false)
    public void getApliayInvoice(JSONObject options, UniJSCallback callback) {
        // The uni context must be an Activity, or the cast throws ClassCastException before
        // anything opens.
        openAlipayCard((Activity) mUniSDKInstance.getContext(), "/www/invoiceSelect.htm?scene=INVOICE_EXPENSE&einvMerchantId=YOUR_EINV_MERCHANT_ID&serverRedirectUrl=https%3A%2F%2Fapp.example%2Fpages%2Fform%2FAlipayInvoice", new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle resultBundle) {
                // Only code 9000 counts as success. If the bundle has no "token" entry, getString
                // returns null and JS receives null. Every other code sends Alipay's memo text
                // instead, so JS gets a string either way.
                if (9000 == resultCode) {
                    String token = resultBundle.getString("token");
                    callback.invoke(token);
                } else {
                    callback.invoke(memo);
                }

            }
        });

    }

    /**
     * 微信小程序
     *
     * @param path 小程序页面路径
     */
    public void openWxMiniProgram(String path) {
        if (mUniSDKInstance != null) {
            WXUtil.getInstance(mWXSDKInstance.getContext(), "YOUR_WX_APP_ID").wxMiniProgram(path);
        }
    }

    @UniJSMethod(uiThread = false)
    public void getWxMiniProgram(JSONObject options, UniJSCallback callback) {
        // If "path" is missing from options, fastjson's getString returns null, and that null is
        // passed on to wxMiniProgram.
        String path = options.getString("path");
        openWxMiniProgram(path);
    }
}
