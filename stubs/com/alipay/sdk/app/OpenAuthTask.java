// Stand-in for the Alipay auth SDK: opens the Alipay app at a business page when the phone has it;
// a phone without it gets its "not installed" answer at once. It never hands out a token.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public class OpenAuthTask {
    public static final int NOT_INSTALLED = 4001;

    public enum BizType { Invoice }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle resultBundle);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> bizParams, Callback callback) {
        Uri.Builder link = new Uri.Builder().scheme("alipays").authority("platformapi").path("startapp")
                .appendQueryParameter("bizType", bizType.name())
                .appendQueryParameter("returnScheme", scheme);
        for (Map.Entry<String, String> e : bizParams.entrySet()) {
            link.appendQueryParameter(e.getKey(), e.getValue());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, link.build());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onResult(NOT_INSTALLED, "Alipay is not installed", new Bundle());
            return;
        }
        activity.startActivity(intent);
    }
}
