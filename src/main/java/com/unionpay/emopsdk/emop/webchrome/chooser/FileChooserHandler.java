/*
 * Decides how a WebView file request is served: the platform picker from the base class first,
 * then a system activity started through the container. The array path falls back to the intent
 * the WebView builds from its own chooser parameters, while the single-Uri legacy path falls back
 * to a generic openable-content chooser accepting any type. Capture requests can be turned into
 * photo or video capture by media type.
 */
package com.unionpay.emopsdk.emop.webchrome.chooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;

public class FileChooserHandler extends FileChooserBase {


    public FileChooserHandler(EmopPlatformApi api,EmopContainer container, Handler mainHandler) {
        super(api, container, mainHandler);
    }

    private boolean handleCaptureChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (!params.isCaptureEnabled())
            return false;
        String type = null;
        try {
            String[] acceptTypes = params.getAcceptTypes();
            if (acceptTypes != null && acceptTypes.length == 1) {
                String acceptType = acceptTypes[0];
                if (!TextUtils.isEmpty(acceptType))
                    type = acceptType.split("/")[0];
            }
        } catch (Exception ex) {

        }
        if (type != null) {
            switch (type) {
                case "video":
                    return captureVideo(callback);
                case "image":
                    return captureImage(callback);
            }
        }
        return false;

    }

    /**
     * Returns false if the WebView cannot build an intent, so no activity starts; otherwise it
     * returns true and answers the callback once the activity finishes or fails.
     */
    private boolean startChooserIntent(WebView webView, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent;
        try {
            intent = fileChooserParams.createIntent();
        } catch (Exception e) {
            return false;
        }

        if (intent == null)
            return false;

        try {
            // Errors while setting the multiple-selection extra are ignored so the chooser still
            // opens with single selection.
            if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        } catch (Exception e) {
        }

        container.startActivityForResult(intent, 10085, new EmopContainer.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent intent) {

                // A missing result intent is reported as null without calling parseResult.
                if (intent == null) {
                    callback.onReceiveValue(null);
                    return;
                }
                Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                callback.onReceiveValue(uris);
            }

            @Override
            public void onError(Exception e) {
                callback.onReceiveValue(null);
            }
        });
        return true;
    }

    /**
     * Returns nothing, so once the picker declines the fallback chooser is always launched.
     */
    public void openLegacyChooser(final ValueCallback<Uri> callback, String acceptType, final String capture) {
        if (pickFile(callback, acceptType,capture))
            return;

        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        getContent.setType("*/*");

        // Create the chooser Intent
        Intent chooserIntent = Intent.createChooser(getContent, "文件选择");

        container.startActivityForResult(chooserIntent, 10085, new EmopContainer.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent intent) {
                if (callback == null)
                    return;


                // A cancelled or failed activity reports null; on success the intent's data Uri is
                // reported, or null if there is no intent.
                if (resultCode != Activity.RESULT_OK) {
                    callback.onReceiveValue(null);
                    return;
                }
                Uri ret = null;

                if (intent != null) {
                    ret = intent.getData();
                }
                callback.onReceiveValue(ret);
            }

            @Override
            public void onError(Exception e) {
                callback.onReceiveValue(null);
            }
        });
    }

    /**
     * Returns true only when a picker or intent was started, meaning the callback will be answered
     * later.
     */
    public final boolean chooseFile(WebView webView, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (pickFromParams(webView, callback, fileChooserParams))
            return true;

        return startChooserIntent(webView, callback, fileChooserParams);
    }


}
