/*
 * Implements both the caller-facing listener and the engine listener, appending one text line per
 * callback to a public list so tests can assert the exact order and arguments of every call.
 */
package com.pingan.pabrlib;

import com.pingan.pabrlib.listener.DetectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records each callback as one line, for the caller's listener and the engine's. */
public class RecordingListener implements FaceDetectListener, DetectionListener {
    public final List<String> calls = new ArrayList<>();

    /**
     * Init success records only the code, not the message, so expected lines read like initSuccess
     * 0.
     */
    public void onInitSuccess(String code, String msg) { calls.add("initSuccess " + code); }
    public void onInitFailed(String code, String msg) { calls.add("initFailed " + code + " " + msg); }
    public void onComplete(String base64, String base64Back, int needBackImage, String faceToken) {
        calls.add("complete " + base64 + " " + base64Back + " " + needBackImage + " " + faceToken);
    }
    public void onFailed(String code, String msg) { calls.add("failed " + code + " " + msg); }
    public void onEvent(String msg, String code, Map<String, Object> rawData) { calls.add("event " + code + " " + msg); }
    public void onAuth(boolean isAuth) { calls.add("auth " + isAuth); }
}
