/*
 * Hooks application start-up for the uni-app runtime. onCreate installs three helper components
 * and then initialises the YQPApp SDK, all inside one try block, so the first throw skips every
 * later step and is only logged under a fixed tag. Sub-process creation does nothing.
 */
package com.utils.commonchoosefile;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pingan.yqpay.utils.YQPApp;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class DefaultAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application){
        try {
            application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            com.dalrotia.shell.Helper.install(application);
            com.dalrotia.live.Helper.install(application);
            com.dalrotia.pabr.Helper.install(application);
            YQPApp.initYQPSDK(application,true);
        } catch (Throwable e) {
            Log.d("TypeModuleFactory", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onSubProcessCreate(Application application){

    }
}
