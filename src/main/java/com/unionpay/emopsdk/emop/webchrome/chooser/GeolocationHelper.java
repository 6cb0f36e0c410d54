/*
 * Turns a WebView geolocation prompt into a platform permission request for the WEB_LOCATION
 * permission and the requesting origin. The answer comes back through a GeolocationResultCallback,
 * which posts the reply to the WebView on the handler passed in.
 */
package com.unionpay.emopsdk.emop.webchrome.chooser;

import android.os.Handler;
import android.webkit.GeolocationPermissions;

import com.unionpay.emopsdk.emop.future.SimplePromise;
import com.unionpay.emopsdk.emop.future.SimplePromises;
import com.unionpay.emopsdk.emop.permission.EmopPermission;
import com.unionpay.emopsdk.emop.permission.PermissionRequest;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;

public class GeolocationHelper {
    private final EmopPlatformApi platformApi;
    private final Handler mainHandler;

    public GeolocationHelper(EmopPlatformApi platformApi, Handler mainHandler) {
        this.platformApi = platformApi;
        this.mainHandler = mainHandler;
    }

    /**
     * Static accessor that lets GeolocationResultCallback reach the private handler.
     */
    public static Handler getMainHandler(GeolocationHelper helper) {
        return helper.mainHandler;
    }

    public void hidePrompt() {


    }

    public void showPrompt(String origin, GeolocationPermissions.Callback callback) {
        SimplePromise<Boolean> promise = new SimplePromises<>();

        PermissionRequest req = new PermissionRequest();
        req.permission = EmopPermission.WEB_LOCATION;
        req.origin = origin;

        platformApi.requestPermission(promise, req);
        // Each prompt gets its own promise and callback, so prompts for different origins are
        // answered separately.
        promise.setCallback(new GeolocationResultCallback(this,callback,origin));

    }
}
