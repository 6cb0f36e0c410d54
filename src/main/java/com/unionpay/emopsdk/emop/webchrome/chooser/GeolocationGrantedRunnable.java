/*
 * Answers a geolocation request on the main thread: a true result allows the origin and asks the
 * WebView to retain the decision, while false or null denies without retaining it.
 */
package com.unionpay.emopsdk.emop.webchrome.chooser;

public class GeolocationGrantedRunnable implements Runnable {
    public final GeolocationResultCallback resultCallback;
    public final Boolean granted;

    public GeolocationGrantedRunnable(GeolocationResultCallback resultCallback, Boolean result) {
        this.resultCallback = resultCallback;
        this.granted = result;
    }

    @Override
    public void run() {
        if (granted != null && granted)
            resultCallback.callback.invoke(resultCallback.origin, true, true);
        else
            resultCallback.callback.invoke(resultCallback.origin, false, false);
    }

}
