/*
 * Drives the manual-review preparation screen with and without an ID-card OCR step. With OCR off
 * the loading dialog shows at once; with OCR on the screen starts the scan activity for a result
 * and reports an OCR start event, then either stores the card and shows the dialog or reports
 * failure and finishes. Each test resets the engine and routes its detection callbacks into a
 * recording listener so reported events can be checked in order.
 */
package com.pingan.pabrlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.pingan.pabrlib.FaceDetectionApplication;
import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.R;
import com.pingan.pabrlib.RecordingListener;
import com.pingan.pabrlib.helper.IDCardInfoHolder;
import com.pingan.pabrlib.view.ManualReviewLoadingDialog;

import exocr.idcard.BaseExocrenginePlugin;
import exocr.idcard.OCRManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManualReviewPrepareActivityTest {
    private final RecordingListener caller = new RecordingListener();

    @Before
    public void setUp() {
        // Resets the engine before each test, then attaches the recording listener as the engine's
        // detection listener.
        FaceDetectionApplication.init(RuntimeEnvironment.getApplication());
        FaceInitiator.getInstance().release();
        FaceInitiator.getInstance().setDetectionListener(caller);
    }

    private ManualReviewPrepareActivity open(boolean startOcr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualReviewPrepareActivity.class).putExtra("startOcr", startOcr);
        return Robolectric.buildActivity(ManualReviewPrepareActivity.class, intent).setup().get();
    }

    /**
     * True only when the newest dialog is the loading dialog and still showing, so an older or
     * dismissed dialog doesn't count.
     */
    private static boolean loadingShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ManualReviewLoadingDialog && dialog.isShowing();
    }

    @Test
    public void withoutOcrShowsTheLoadingDialog() {
        open(false);
        assertTrue(loadingShown());
        assertTrue(caller.calls.isEmpty());
    }

    @Test
    public void ocrSuccessStoresTheCardAndShowsTheDialog() throws Exception {
        ManualReviewPrepareActivity activity = open(true);
        // While the scan is pending, no loading dialog is shown.
        assertFalse(loadingShown());
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BaseExocrenginePlugin.ACTION_SCAN, scan.getAction());
        // The scan parameters travel as a JSON string extra: a 60 second timeout, photo scanning
        // and result editing on, and no userAgent key when no style was given.
        JSONObject params = new JSONObject(scan.getStringExtra("params"));
        assertEquals(60, params.getInt("timeout"));
        assertTrue(params.getBoolean("isScanPhotoEnable") && params.getBoolean("editResult"));
        assertFalse(params.has("userAgent"));
        assertEquals(Arrays.asList("event OCRStart 开始调用OCR"), caller.calls);

        // A successful result carries name and card number as extras; the card is kept in the
        // holder, the OCR callback is cleared, and the screen stays open with the loading dialog.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("name", "张三").putExtra("cardNum", "110101"));
        assertEquals("110101", IDCardInfoHolder.getInstance().getIdCardInfo().cardNum);
        assertNull(OCRManager.getInstane().getCallBackListener());
        assertTrue(loadingShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agingStyleSendsTheUserAgent() throws Exception {
        // A userAgent passed to the engine's start is copied into the scan parameters.
        FaceInitiator.getInstance().start(null, "{\"userAgent\":\"appstyle/ln\"}");
        Intent scan = shadowOf(open(true)).getNextStartedActivityForResult().intent;
        assertEquals("appstyle/ln", new JSONObject(scan.getStringExtra("params")).getString("userAgent"));
    }

    @Test
    public void ocrFailureReportsAndCloses() {
        ManualReviewPrepareActivity activity = open(true);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared so only the events of the failure path are compared.
        caller.calls.clear();
        // A cancelled scan reports an OCR failure event with its reason, then a failure with code
        // 100010 and the localized fail message, clears the OCR callback and finishes without
        // showing the dialog.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        String failMsg = RuntimeEnvironment.getApplication().getString(R.string.pabr_facerec_fail);
        assertEquals(Arrays.asList("event OCRFailed OCR调用失败 scan canceled", "failed 100010 " + failMsg), caller.calls);
        assertNull(OCRManager.getInstane().getCallBackListener());
        assertFalse(loadingShown());
        assertTrue(activity.isFinishing());
    }
}
