/*
 * Exercises the face detection entry point from the caller's side. Constructing it sets up
 * process-wide state once, start hands language and orientation to the engine singleton and
 * reports init success, engine callbacks are forwarded to the caller's listener, and a busy state
 * blocks a second start until the run ends. Each test builds a fresh SDK object and activity, and
 * start idles the main looper before results are checked. A recording listener captures the
 * callbacks as lines so their order can be compared exactly.
 */
package com.pingan.pabrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import com.pingan.pabrlib.event.FinishFaceDetectEvent;
import com.pingan.pabrlib.listener.DetectionListener;
import com.pingan.pabrlib.model.PadInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingListener caller = new RecordingListener();
    private Activity activity;
    private FaceDetection sdk;

    @Before
    public void setUp() {
        FaceDetectionConfig config = new FaceDetectionConfig();
        config.appId = "app1";
        config.appKey = "key1";
        config.showGlareVideo = true;
        sdk = new FaceDetection(app, config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start() {
        FaceDetectionParam param = new FaceDetectionParam();
        param.language = "en";
        param.focusOrientation = "landscape";
        sdk.start(activity, param, caller);
        // Runs any work start queued on the main looper, so forwarded callbacks are in the list
        // before assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsUpOnceAndHandsTheParamToTheEngine() {
        // One process-wide setup, made by the first FaceDetection of the run.
        assertTrue(DetectionInitiator.isIsUsed());
        // A different Application still yields the same initiator, so the first setup holds for
        // the whole process.
        assertSame(DetectionInitiator.getInstance(app), DetectionInitiator.getInstance(new Application()));
        assertNotNull(FaceDetectionApplication.getContext());
        assertNotNull(com.dalrotia.pabr.Helper.CTX);
        assertNotNull(com.dalrotia.live.Helper.CTX);
        assertEquals("key1", Global.appKey);
        assertTrue(Global.showGlareVideo);

        start();
        assertEquals(Arrays.asList("initSuccess 0"), caller.calls);
        assertEquals("en", FaceInitiator.getInstance().getLanguage());
        assertTrue(FaceInitiator.getInstance().isLandscape());

        // The same device key appears twice and the later pair wins, so PAD-1 maps to the
        // mid-right location; a null list is accepted and changes nothing.
        sdk.addPadMode(Arrays.asList(Pair.create("PAD-1", PadCameraLoc.LOC_TOP_LEFT), Pair.create("PAD-1", PadCameraLoc.LOC_MID_RIGHT)));
        sdk.addPadMode(null);
        assertEquals(Integer.valueOf(PadCameraLoc.LOC_MID_RIGHT), PadInfo.getCameraLoc("PAD-1"));
        assertEquals("3.42.0", FaceDetection.getSdkVersion());

        // Release detaches the engine's listener, so later engine events no longer reach this
        // caller.
        sdk.release();
        assertNull(FaceInitiator.getInstance().getDetectionListener());
    }

    @Test
    public void forwardsEveryEngineCallbackAndImagesOnlyInPairs() {
        start();
        DetectionListener engine = FaceInitiator.getInstance().getDetectionListener();
        // Calls the engine-side listener directly, as the engine would during a run.
        engine.onAuth(true);
        engine.onEvent("m", "E1", null);
        // A front image alone is not passed on: the caller sees null images with 0, and only a
        // front and back pair is forwarded as given.
        engine.onComplete("front", null, 1, "tok1");
        engine.onComplete("front", "back", 1, "tok2");
        engine.onFailed("-3", "x");
        engine.onInitFailed("-4", "y");
        assertEquals(Arrays.asList("initSuccess 0", "auth true", "event E1 m", "complete null null 0 tok1",
                "complete front back 1 tok2", "failed -3 x", "initFailed -4 y"), caller.calls);
    }

    @Test
    public void busyUntilCompletionFailureOrInitFailure() {
        start();
        // A second start while the first run is active shows the toast once and adds no callback.
        start();
        assertEquals("请勿频繁点击", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Each of these ends the run; after each one a new start must succeed again without
        // another toast.
        List<Runnable> ends = Arrays.asList(
                () -> FaceInitiator.getInstance().getDetectionListener().onComplete(null, null, 0, "t"),
                () -> FaceInitiator.getInstance().getDetectionListener().onFailed("-1", "f"),
                () -> FaceInitiator.getInstance().getDetectionListener().onInitFailed("-2", "i"),
                () -> sdk.release());
        for (Runnable end : ends) {
            end.run();
            caller.calls.clear();
            start();
            assertEquals(Arrays.asList("initSuccess 0"), caller.calls);
        }
        // Still one toast, so none of the restarts was treated as a repeat click.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void finishPostsTheFinishEvent() {
        List<Object> got = new ArrayList<>();
        Object subscriber = new FinishSubscriber(got);
        // Unregistered in finally so the subscriber can't stay on the default bus and receive
        // events in other tests.
        EventBus.getDefault().register(subscriber);
        try {
            FaceDetection.finish();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, got.size());
        assertTrue(got.get(0) instanceof FinishFaceDetectEvent);
    }

    public static class FinishSubscriber {
        private final List<Object> got;

        FinishSubscriber(List<Object> got) {
            this.got = got;
        }

        @Subscribe
        public void onFinish(FinishFaceDetectEvent event) {
            got.add(event);
        }
    }
}
