/*
 * Routes a WebView's geolocation prompts and file-chooser requests to two helpers built around the
 * same platform API and container. Both helpers share one Handler bound to the main looper, so
 * geolocation answers from the platform are posted back to the main thread before WebView
 * callbacks run. The file-chooser path tries the platform picker first and falls back to system
 * activities launched through the container.
 */
package com.unionpay.emopsdk.emop.webchrome;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;
import com.unionpay.emopsdk.emop.webchrome.chooser.FileChooserHandler;
import com.unionpay.emopsdk.emop.webchrome.chooser.GeolocationHelper;

public class EmopChromeClient extends WebChromeClient {
    private final EmopPlatformApi platformApi;
    /**
     * Created at construction, so it is bound to the main looper whichever thread builds this
     * client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final GeolocationHelper geolocationHelper;
    private final FileChooserHandler fileChooserHandler;

    private EmopContainer container;
    public EmopChromeClient(EmopPlatformApi platformApi, EmopContainer container) {
        this.platformApi = platformApi;
        this.container = container;
        this.geolocationHelper = new GeolocationHelper(platformApi, mainHandler);
        this.fileChooserHandler = new FileChooserHandler(platformApi ,container,mainHandler);
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        geolocationHelper.hidePrompt();
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        geolocationHelper.showPrompt(origin,callback);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
        return fileChooserHandler.chooseFile(webView, filePathCallback, fileChooserParams);
    }

    public void openFileChooser(final ValueCallback<Uri> callback, String acceptType, final String capture) {
        fileChooserHandler.openLegacyChooser(callback, acceptType, capture);
    }




}
