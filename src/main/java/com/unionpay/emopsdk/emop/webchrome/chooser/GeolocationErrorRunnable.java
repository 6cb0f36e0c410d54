/*
 * Denies the stored geolocation request for its origin without retaining the choice; run on the
 * main thread when the permission request fails.
 */
package com.unionpay.emopsdk.emop.webchrome.chooser;

public class GeolocationErrorRunnable implements Runnable {
    public final GeolocationResultCallback resultCallback;

    public GeolocationErrorRunnable(GeolocationResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        resultCallback.callback.invoke(resultCallback.origin, false, false);
    }
}
