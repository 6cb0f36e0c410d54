// Stand-in for the payment wallet SDK: keeps the app it was started with and the signed-in parameters,
// logs each call; the wallet it opens has nothing paid.
package com.pingan.yqpay.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.pingan.yqpay.YQPParamsBean;

public class YQPApp {
    private static final String TAG = "YQPApp";
    private static Application app;
    private static YQPParamsBean session;

    public static void initYQPSDK(Application application, boolean debug) {
        app = application;
        Log.i(TAG, "init " + application.getPackageName() + " debug=" + debug);
    }

    public static void openYQP(Activity activity, YQPParamsBean params) {
        if (app == null) {
            Log.w(TAG, "open before init");
            return;
        }
        session = params;
        Log.i(TAG, "open ticket=" + params.ticket + " certNO=" + params.certNO + " platformId=" + params.platformId + " paid=false");
    }

    public static void logout() {
        Log.i(TAG, "logout " + (session != null));
        session = null;
    }
}
