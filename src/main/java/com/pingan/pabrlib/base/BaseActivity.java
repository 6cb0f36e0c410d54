/*
 * Gives a base activity that hands every lifecycle step to an ActivityLifeDelegate supplied by the
 * subclass. onCreate fetches the delegate and runs its pre-content hook before the language,
 * orientation and content view are set, then calls the delegate's onCreate. Every later callback
 * is forwarded only when the delegate is non-null. If a NoClassDefFoundError occurs during
 * creation, DetectionInitiator is set up and a freshly fetched delegate is told to finish with
 * that error.
 */
package com.pingan.pabrlib.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.pingan.pabrlib.DetectionInitiator;
import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.activity.ActivityLifeDelegate;
import com.pingan.pabrlib.util.LanguageUtils;

public abstract class BaseActivity extends Activity {
    /**
     * The tag uses the runtime class name, so log lines show the concrete subclass.
     */
    protected final String TAG = getClass().getName();
    protected ActivityLifeDelegate activityLifeDelegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activityLifeDelegate = this.getActivityLifeDelegate();
            activityLifeDelegate.onPreSetContentView();
            LanguageUtils.setLanguage(this);
            // Orientation is requested before setContentView. It is landscape only when
            // FaceInitiator says so and portrait otherwise.
            if (FaceInitiator.getInstance().isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                //Activity横竖屏模式设置,默认为竖屏（标准版竖屏）
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(activityLifeDelegate.getContentLayout());
            activityLifeDelegate.onCreate(savedInstanceState);
        } catch (final java.lang.NoClassDefFoundError e) {
            DetectionInitiator.getInstance(this.getApplication());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityLifeDelegate = getActivityLifeDelegate();
                    activityLifeDelegate.finish(e);
                }

            });
        }
    }

    protected abstract ActivityLifeDelegate getActivityLifeDelegate();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The field can still be null here if creation failed before the delegate was assigned and
        // the posted runnable has not run yet.
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onBackPressed();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onPause();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // onStop and onDestroy are logged at error level, so they appear even in filtered release
        // logs.
        android.util.Log.e(TAG, "onStop");
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        android.util.Log.e(TAG, "onDestroy");
        if (activityLifeDelegate != null) {
            activityLifeDelegate.onDestroy();
        }
    }

}
