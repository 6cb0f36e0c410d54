/*
 * Holds the activity it serves and offers an empty default for each lifecycle step, so a subclass
 * overrides only the steps it needs and must supply the layout resource id. finish(Throwable) logs
 * the error with its stack trace through the SDK log and closes that activity.
 */
package com.pingan.pabrlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingan.pabrlib.util.Log;

/**
 * BaseActivity把每个生命周期步骤交给它；子类给出布局并按需覆盖各步骤
 */
public abstract class ActivityLifeDelegate {
    protected final Activity activity;

    public ActivityLifeDelegate(Activity activity) {
        this.activity = activity;
    }

    public abstract int getContentLayout();

    public void onPreSetContentView() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    /**
     * 页面无法建立时（缺类）记录错误并关闭页面
     */
    public void finish(Throwable e) {
        Log.e(e);
        activity.finish();
    }
}
