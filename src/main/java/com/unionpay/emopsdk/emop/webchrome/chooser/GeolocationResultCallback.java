/*
 * Receives the platform's answer to a geolocation permission request and posts the WebView reply
 * to the helper's handler, so the GeolocationPermissions callback runs on that handler's thread
 * whichever thread completes the promise. Success hands the Boolean to the granted runnable, and
 * any error denies.
 */
package com.unionpay.emopsdk.emop.webchrome.chooser;

import android.webkit.GeolocationPermissions;

import com.unionpay.emopsdk.emop.future.SimplePromises;

public class GeolocationResultCallback implements SimplePromises.Callback<Boolean> {
    public final GeolocationHelper helper;
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    public GeolocationResultCallback(GeolocationHelper helper, GeolocationPermissions.Callback callback, String origin) {
        this.helper = helper;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onSuccess(Boolean result) {
        GeolocationHelper.getMainHandler(helper).post(new GeolocationGrantedRunnable(this,result));

    }

    @Override
    public void onError(Exception e) {
        GeolocationHelper.getMainHandler(helper).post(new GeolocationErrorRunnable(this));
    }
}
