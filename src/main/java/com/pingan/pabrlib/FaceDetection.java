/*
 * Serves as the public entry point for face detection. Its constructor runs SDK initialization
 * only on Android 5.0 (API 21) and above. start serializes the parameters to JSON and posts to the
 * main looper. There it either rejects a second request, reports not-supported, or installs a
 * listener on FaceInitiator that forwards each callback to the caller's FaceDetectListener and
 * then starts the session. The isDetecting flag blocks overlapping sessions until a completion,
 * failure or init-failure callback arrives, or until release. finish and release act only through
 * DetectionInitiator, and finish posts its event only if setup succeeded.
 */
package com.pingan.pabrlib;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pingan.pabrlib.event.FinishFaceDetectEvent;
import org.greenrobot.eventbus.EventBus;
import com.pingan.pabrlib.listener.DetectionListener;
import com.pingan.pabrlib.model.PadInfo;

import java.util.List;
import java.util.Map;

/**
 * 人脸识别SDK入口
 */


public class FaceDetection {

    private static final String TAG = FaceDetection.class.getName();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    /**
     * This flag is set and checked inside the main-looper runnable. Only onInitFailed, onComplete,
     * onFailed, the unsupported branch and release clear it.
     */
    private boolean isDetecting = false;//避免用户频繁点击

    public FaceDetection(Application context, FaceDetectionConfig config) {
        // On devices below API 21, no initialization happens, and start later reports error -10009
        // instead of starting.
        if (enable()) {
            DetectionInitiator.getInstance(context).initialize(config);
        }
        this.context = context;
    }

    /**
     * 设置完参数，传给SDK
     *
     * @param activity
     * @param param    检测参数
     * @param listener 结果回调
     */
    public void start(Activity activity, FaceDetectionParam param, final FaceDetectListener listener) {
        start(activity, new Gson().toJson(param), listener);
    }

    public void start(final Activity activity, final String faceParam, final FaceDetectListener listener) {
        // The work is posted to the main looper so that the Toast and the busy check run on the UI
        // thread, whichever thread start is called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (enable()) {
                    // A repeated start while a session is open only shows a Toast, and this call's
                    // listener receives no callback.
                    if (isDetecting) {
                        Toast.makeText(context, "请勿频繁点击", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isDetecting = true;
                    FaceInitiator.getInstance().setDetectionListener(new DetectionListener() {
                        @Override
                        public void onInitSuccess(String successCode, String successMsg) {
                            if (listener != null) {
                                listener.onInitSuccess(successCode, successMsg);
                            }
                        }

                        @Override
                        public void onInitFailed(String errorCode, String errorMsg) {
                            isDetecting = false;
                            if (listener != null) {
                                listener.onInitFailed(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onComplete(String base64, String base64Back, int needBackImage, String faceToken) {
                            isDetecting = false;
                            if (listener != null) {
                                // If either image is missing, both images are reported as null and
                                // needBackImage as 0, but faceToken is still passed through.
                                if (base64 != null && base64Back != null) {
                                    listener.onComplete(base64, base64Back, needBackImage, faceToken);
                                } else {
                                    listener.onComplete(null, null, 0, faceToken);
                                }
                            }
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMsg) {
                            isDetecting = false;
                            if (listener != null) {
                                listener.onFailed(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onEvent(String msg, String code, Map<String, Object> rawData) {
                            if (listener != null) {
                                listener.onEvent(msg, code, rawData);
                            }
                        }

                        @Override
                        public void onAuth(boolean isAuth) {
                            if (listener != null) {
                                listener.onAuth(isAuth);
                            }
                        }
                    });
                    // The listener is set before start so that callbacks from this session reach
                    // the current caller.
                    FaceInitiator.getInstance().start(activity, faceParam);
                } else {
                    isDetecting = false;
                    if (listener != null) {
                        // This runs only on API levels below 21. The message language is taken
                        // from the parameters via getNotSupportTip.
                        listener.onInitFailed("-10009", getNotSupportTip(faceParam));
                    }
                }
            }
        });
    }

    private String getNotSupportTip(String faceParam) {
        // The JSON string is parsed back into FaceDetectionParam. Only "en" selects English, and
        // any other or missing language gives the Chinese text.
        FaceDetectionParam fdParam = new Gson().fromJson(faceParam, FaceDetectionParam.class);
        String localLang = fdParam.language;
        if ("en".equals(localLang)) {
            return "Your phone system version do not support facial recognition. Please update the system to 5.0 or above";
        }
        return "您当前手机系统版本不支持人脸识别，请更新系统5.0以上方可使用";
    }

    /**
     * 资源销毁
     */
    public void release() {
        // The busy flag is cleared before the resource check, so start is allowed again even when
        // release itself does nothing.
        isDetecting = false;
        if (enable()) {
            DetectionInitiator.getInstance(context).release();
        }
    }

    public static String getSdkVersion() {
        return "3.42.0";
    }

    private boolean enable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 结束整个人脸识别过程
     */
    public static void finish() {
        // If native setup never succeeded, no finish event is posted.
        if (DetectionInitiator.isIsUsed()) {
            EventBus.getDefault().post(new FinishFaceDetectEvent());
        }
    }

    /**
     * 增加平板手持模式
     */
    public void addPadMode(List<Pair<String, Integer>> padModeList) {
        // A null or empty list is ignored. Otherwise each pair is passed to PadInfo.insert in list
        // order.
        if (padModeList != null && padModeList.size() > 0) {
            for (Pair<String, Integer> pair : padModeList) {
                PadInfo.insert(pair.first, pair.second);
            }
        }
    }

}
