/*
 * Runs the step before manual review, either starting an ID-card OCR scan or going straight to the
 * manual review loading dialog. onCreate sets a translucent status bar on API 19 and up and
 * applies the app language, then reads the "startOcr" intent extra to choose the path. On the OCR
 * path, confirmUserInfo registers a listener on the OCRManager singleton before it starts the scan
 * through the plugin field. A successful result is stored in the IDCardInfoHolder singleton and
 * then the dialog is shown, while a failure reports events and closes the activity. Activity
 * results and destruction are passed on to the same plugin instance.
 */
package com.pingan.pabrlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pingan.pabrlib.FaceDetectionApplication;
import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.R;
import com.pingan.pabrlib.helper.EventManager;
import com.pingan.pabrlib.helper.IDCardInfoHolder;
import com.pingan.pabrlib.manual.ocr.OCRIDListener;
import com.pingan.pabrlib.model.IDCardInfo;
import com.pingan.pabrlib.util.LanguageUtils;
import com.pingan.pabrlib.util.Log;
import com.pingan.pabrlib.view.ManualReviewLoadingDialog;

import exocr.idcard.BaseExocrenginePlugin;
import exocr.idcard.OCRManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualReviewPrepareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A NoClassDefFoundError anywhere in this setup closes the activity instead of crashing
        // it.
        try {
            //sdk版本为4.4及以上时，沉浸式状态栏效果
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            LanguageUtils.setLanguage(this);
            // The extra defaults to false, so an intent without it skips OCR and shows the loading
            // dialog directly.
            if (getIntent().getBooleanExtra("startOcr", false)) {
                confirmUserInfo();
            } else {
                new ManualReviewLoadingDialog(this).show();
            }
        } catch (NoClassDefFoundError e) {
            finish();
        }
    }

    /**
     * A single plugin instance is kept for the activity's lifetime, so the instance that starts
     * the scan is also the one that receives the result and destroy callbacks.
     */
    private final BaseExocrenginePlugin baseExocrenginePlugin = new BaseExocrenginePlugin() {
        @Override
        public boolean isUseQuadAlgorithm() {
            return false;
        }

        @Override
        public boolean isUpdateFile() {
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so that the plugin, which launched the scan flow from this
        // activity, receives it here.
        baseExocrenginePlugin.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmUserInfo() {
        // The listener is registered before startScanFlow so that it is already in place when a
        // result comes back. Both branches reset it to null so the singleton stops holding this
        // activity.
        OCRManager.getInstane().setCallBackListener(new OCRIDListener() {
            @Override
            public void onSuccess(IDCardInfo idInfo) {
                IDCardInfoHolder.getInstance().setIdCardInfo(idInfo);
                OCRManager.getInstane().setCallBackListener(null);
                new ManualReviewLoadingDialog(ManualReviewPrepareActivity.this).show();
            }

            @Override
            public void onFailed(String type, String errMsg) {
                OCRManager.getInstane().setCallBackListener(null);
                EventManager.getInstance().onEvent("OCRFailed", "OCR调用失败 " + errMsg);
                // The failure is reported with code "100010" and a localized message taken from
                // the application context.
                EventManager.getInstance().onFailed("100010", FaceDetectionApplication.getContext().getString(R.string.pabr_facerec_fail));
                ManualReviewPrepareActivity.this.finish();
            }
        });
        baseExocrenginePlugin.startScanFlow(this, generateOcrParams(), true);
        EventManager.getInstance().onEvent("OCRStart", "开始调用OCR");
    }

    /**
     * A JSONException is only logged, so any entries put before the error are still returned.
     */
    private JSONObject generateOcrParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("isScanPhotoEnable", true);
            params.put("timeout", 60);
            params.put("editResult", true);
            // The "userAgent" entry is added only when FaceInitiator reports aging-suitable mode.
            if (FaceInitiator.getInstance().isSuitableAging()) {
                params.put("userAgent", "appstyle/ln");
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        baseExocrenginePlugin.onDestroy();
    }
}
