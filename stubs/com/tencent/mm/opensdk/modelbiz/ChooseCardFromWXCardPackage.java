// Stand-in for the WeChat open SDK: choosing cards (invoices) from the user's card package.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ChooseCardFromWXCardPackage {
    public static final int TYPE = 16;

    /**
     * Has only appId, cardType and canMultiSelect; the WeChat SDK's Req also carries cardSign,
     * nonceStr, timeStamp, signType and more.
     */
    public static class Req extends BaseReq {
        public String appId;
        public String cardType;
        public String canMultiSelect;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_appId", appId);
            bundle.putString("wx_cardType", cardType);
            bundle.putString("wx_canMultiSelect", canMultiSelect);
        }
    }

    public static class Resp extends BaseResp {
        public String cardItemList;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_cardItemList", cardItemList);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            cardItemList = bundle.getString("wx_cardItemList");
        }
    }
}
