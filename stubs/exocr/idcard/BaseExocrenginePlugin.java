/*
 * Stand-in for the ID card OCR engine's plug-in (the engine is not shipped). startScanFlow asks
 * for a scan screen by intent (ACTION_SCAN, the params as JSON); the result that comes back through
 * onActivityResult (RESULT_OK with "name"/"cardNum", else a failure with "error") goes to
 * OCRManager's listener. With no scan screen installed it answers a failure.
 */
package exocr.idcard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.pingan.pabrlib.manual.ocr.OCRIDListener;
import com.pingan.pabrlib.model.IDCardInfo;

import org.json.JSONObject;

public abstract class BaseExocrenginePlugin {
    public static final String ACTION_SCAN = "exocr.idcard.action.SCAN";
    public static final int REQUEST_SCAN = 0x0CA1;

    public abstract boolean isUseQuadAlgorithm();

    public abstract boolean isUpdateFile();

    public void startScanFlow(Activity activity, JSONObject params, boolean front) {
        Intent intent = new Intent(ACTION_SCAN).putExtra("params", params.toString()).putExtra("front", front)
                .putExtra("quad", isUseQuadAlgorithm()).putExtra("updateFile", isUpdateFile());
        try {
            activity.startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            fail("noScanner", "no ID card scan screen");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        OCRIDListener listener = OCRManager.getInstane().getCallBackListener();
        if (resultCode == Activity.RESULT_OK && data != null && listener != null) {
            IDCardInfo info = new IDCardInfo();
            info.name = data.getStringExtra("name");
            info.cardNum = data.getStringExtra("cardNum");
            listener.onSuccess(info);
        } else {
            String error = data == null ? null : data.getStringExtra("error");
            fail(resultCode == Activity.RESULT_CANCELED ? "cancel" : "error", error == null ? "scan canceled" : error);
        }
    }

    private void fail(String type, String msg) {
        OCRIDListener listener = OCRManager.getInstane().getCallBackListener();
        if (listener != null) {
            listener.onFailed(type, msg);
        }
    }

    public void onDestroy() {
    }
}
