/*
 * Stand-in for the ID card OCR engine's result dispatcher (the engine is not shipped): holds the
 * listener that BaseExocrenginePlugin answers.
 */
package exocr.idcard;

import com.pingan.pabrlib.manual.ocr.OCRIDListener;

public class OCRManager {
    private static final OCRManager INSTANCE = new OCRManager();
    private volatile OCRIDListener listener;

    public static OCRManager getInstane() {
        return INSTANCE;
    }

    public void setCallBackListener(OCRIDListener listener) {
        this.listener = listener;
    }

    public OCRIDListener getCallBackListener() {
        return listener;
    }
}
