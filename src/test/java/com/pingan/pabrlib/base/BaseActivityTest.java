/*
 * Checks that the base activity hands each lifecycle step to the delegate it obtains, inflates the
 * delegate's layout, and requests portrait or, when the engine was started with landscape focus,
 * landscape orientation. A test subclass returns a delegate that logs every step into a static
 * list, and can be told to throw from its pre-content hook once so the recovery path can be
 * checked.
 */
package com.pingan.pabrlib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.activity.ActivityLifeDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Static because the framework creates the activity, so the delegate can only report through
     * shared state; cleared before each test.
     */
    static final List<String> steps = new ArrayList<>();
    static boolean failFirstDelegate;

    public static class ScreenActivity extends BaseActivity {
        @Override
        protected ActivityLifeDelegate getActivityLifeDelegate() {
            // Read and reset together, so only the first delegate obtained fails and any later one
            // works normally.
            final boolean fail = failFirstDelegate;
            failFirstDelegate = false;
            return new ActivityLifeDelegate(this) {
                public int getContentLayout() { return android.R.layout.simple_list_item_1; }
                public void onPreSetContentView() {
                    // Throws an Error rather than an exception, so the test covers recovery from a
                    // missing-class failure in the hook.
                    if (fail) throw new NoClassDefFoundError("engine");
                    steps.add("pre");
                }
                public void onCreate(Bundle b) { steps.add("create"); }
                public void onNewIntent(Intent i) { steps.add("newIntent"); }
                public void onResume() { steps.add("resume"); }
                public void onBackPressed() { steps.add("back"); }
                public void onPause() { steps.add("pause"); }
                public void onStop() { steps.add("stop"); }
                public void onRestart() { steps.add("restart"); }
                public void onDestroy() { steps.add("destroy"); }
                public void finish(Throwable e) { steps.add("finish " + e.getMessage()); super.finish(e); }
            };
        }
    }

    @Before
    public void setUp() {
        steps.clear();
        // Resets the engine so a start made in another test, such as the landscape one, can't
        // affect orientation here.
        FaceInitiator.getInstance().release();
    }

    @Test
    public void delegateGetsEveryStepTheLayoutAndPortrait() {
        ActivityController<ScreenActivity> c = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = c.get();
        assertNotNull(activity.findViewById(android.R.id.text1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Back goes only to the delegate; the activity itself doesn't finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        c.newIntent(new Intent()).pause().stop().restart().destroy();
        // Pre comes before create in the expected order, so the pre-content hook runs ahead of the
        // delegate's onCreate.
        assertEquals(Arrays.asList("pre", "create", "resume", "back", "newIntent", "pause", "stop", "restart", "destroy"), steps);
    }

    @Test
    public void engineLandscapeTurnsTheScreen() {
        FaceInitiator.getInstance().start(null, "{\"focusOrientation\":\"landscape\"}");
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void missingClassLetsAFreshDelegateFinish() {
        failFirstDelegate = true;
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // The failing delegate throws before recording pre, and the first step logged is a finish
        // carrying the error's message, so a fresh delegate handled it and the activity is
        // finishing.
        assertEquals("finish engine", steps.get(0));
        assertTrue(activity.isFinishing());
    }
}
