/*
 * Acts as the calling app for the face detection SDK. It fills a config, creates the SDK on the
 * application, adds a pad camera mode, and starts detection twice from one activity. The main
 * looper is idled after each start so work the SDK posts runs before the next step. It prints what
 * the listener receives and the latest toast, then calls the static finish before releasing the
 * instance. Nothing is asserted; the output is what the run shows.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;

import com.pingan.pabrlib.FaceDetection;
import com.pingan.pabrlib.FaceDetectionConfig;
import com.pingan.pabrlib.FaceDetectionParam;
import com.pingan.pabrlib.FaceDetectListener;
import com.pingan.pabrlib.PadCameraLoc;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Does the calling app's part: sets up the face SDK with its config and starts one detection. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectionExample {

    @Test
    public void run() {
        FaceDetectionConfig config = new FaceDetectionConfig();
        config.appId = "app1";
        config.appKey = "key1";
        config.systemId = "sys1";
        config.deviceId = "dev1";
        FaceDetection sdk = new FaceDetection(RuntimeEnvironment.getApplication(), config);
        System.out.println("sdk version " + FaceDetection.getSdkVersion());
        // Pairs the pad model name with the top-left camera location.
        sdk.addPadMode(Collections.singletonList(Pair.create("PAD-X1", PadCameraLoc.LOC_TOP_LEFT)));

        FaceDetectionParam param = new FaceDetectionParam();
        param.userId = "u1";
        param.userName = "张三";
        param.businessName = "open-account";
        param.sceneCode = "Bank";
        param.language = "en";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every listener callback only prints its arguments, so the order of the printed lines
        // shows the order the SDK reports in.
        FaceDetectListener listener = new FaceDetectListener() {
            public void onInitSuccess(String code, String msg) { System.out.println("onInitSuccess " + code + " " + msg); }
            public void onInitFailed(String code, String msg) { System.out.println("onInitFailed " + code + " " + msg); }
            public void onComplete(String base64, String base64Back, int needBackImage, String faceToken) {
                System.out.println("onComplete token=" + faceToken + " back=" + needBackImage);
            }
            public void onFailed(String code, String msg) { System.out.println("onFailed " + code + " " + msg); }
            public void onEvent(String msg, String code, Map<String, Object> rawData) { System.out.println("onEvent " + code + " " + msg); }
            public void onAuth(boolean isAuth) { System.out.println("onAuth " + isAuth); }
        };
        sdk.start(activity, param, listener);
        // Idling runs everything queued on the main looper, so the first detection is under way
        // before the second start.
        shadowOf(Looper.getMainLooper()).idle();
        sdk.start(activity, param, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The second start happens while the first is still running, and the SDK's response shows
        // up as the latest toast text.
        System.out.println("second start while the first runs: toast " + ShadowToast.getTextOfLatestToast());
        FaceDetection.finish();
        sdk.release();
        System.out.println("released");
    }
}
