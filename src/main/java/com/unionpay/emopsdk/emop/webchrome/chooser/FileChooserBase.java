/*
 * Supplies the file-picking and capture steps used by the chooser handler. Picks go to the
 * platform API when it also implements EmopPicker, through a promise whose callback converts the
 * result for the WebView callback, and every error path reports null. Camera and video capture
 * first create a temp file under the cache directory's emop/webpick folder, launch the capture
 * activity through the container, and on success report that file's Uri. The boolean results tell
 * the caller whether a request was started, so it can fall back to another route when false.
 */
package com.unionpay.emopsdk.emop.webchrome.chooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.future.SimplePromise;
import com.unionpay.emopsdk.emop.future.SimplePromises;
import com.unionpay.emopsdk.emop.model.Picker;
import com.unionpay.emopsdk.emop.platform.EmopPicker;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileChooserBase {
    public final EmopPlatformApi platformApi;
    public final Handler handler;

    public EmopContainer container;
    public FileChooserBase(EmopPlatformApi api,EmopContainer container ,Handler handler) {
        this.platformApi = api;
        this.handler = handler;
        this.container = container;
    }
        /**
         * Returns null when the platform API offers no picker, which makes both pick methods
         * return false so callers fall back.
         */
        private EmopPicker asPicker() {
        if (platformApi instanceof EmopPicker) {
            return (EmopPicker) platformApi;
        }
        return null;
    }

    /**
     * File.createTempFile adds a unique part between the prefix and the .jpg suffix, so two
     * captures in the same second still get different files; the file is created empty before the
     * camera is launched.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getPickerDir()  /* directory */
        );

        return imageFile;
    }

    /**
     * Returns false without starting anything if the temp file cannot be created; once the
     * activity is started it returns true, and the callback later gets either a one-element array
     * with the file Uri or null.
     */
    public boolean captureImage(final ValueCallback<Uri[]> callback) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        container.getContext();
        final File imageFile;

        try {
            imageFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  imageFile);

        container.startActivityForResult(captureIntent, 10085, new EmopContainer.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Success reports the prepared file, not the Uri in the result intent, which a
                // camera writing to the output file may leave out.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onReceiveValue(new Uri[]{Uri.fromFile(imageFile)});
                } else {
                    callback.onReceiveValue(null);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onReceiveValue(null);
            }
        });
        return true;
    }

    /**
     * A non-empty acceptType becomes a one-element media-type list; null or empty leaves the
     * options' types unset.
     */
    public boolean pickFile(final ValueCallback<Uri> callback, String acceptType, String capture) {
        EmopPicker picker = asPicker();
        if (picker == null)
            return false;

        SimplePromise<Uri[]> promise = new SimplePromises<>();

        Picker.FilePickOptions opts = new Picker.FilePickOptions();
        opts.isMultiple = false;
        if (!TextUtils.isEmpty(acceptType)) {
            opts.acceptMediaTypes = new String[] { acceptType };
        }
        // If the picker declines, no callback is attached and the caller must handle the request
        // itself.
        if (!picker.pickFile(promise,opts))
            return false;

        promise.setCallback(new SimplePromises.Callback<Uri[]>() {
            @Override
            public void onSuccess(Uri[] result) {
                Uri uri = null;
                // Only the first Uri is reported; an empty or null result becomes null.
                if (result != null && result.length > 0)
                    uri = result[0];

                callback.onReceiveValue(uri);

            }

            @Override
            public void onError(Exception e) {
                callback.onReceiveValue(null);
            }
        });

        return true;

    }

    /**
     * Returns false when there is no picker or it declines, leaving the caller free to use another
     * route; the WebView callback is then still unanswered.
     */
    public boolean pickFromParams(WebView webView, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        EmopPicker picker = asPicker();
        if (picker == null)
            return false;

        SimplePromise<Uri[]> promise = new SimplePromises<>();

        Picker.FilePickOptions opts = new Picker.FilePickOptions();
        // Multiple selection follows the WebView's mode, and the accept types are passed on as the
        // WebView gave them.
        opts.isMultiple = params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        opts.acceptMediaTypes = params.getAcceptTypes();

        if (!picker.pickFile(promise, opts))
            return false;

        promise.setCallback(new SimplePromises.Callback<Uri[]>() {
            @Override
            public void onSuccess(Uri[] result) {
                // The picker's array goes to the WebView as is, including null.
                callback.onReceiveValue(result);

            }

            @Override
            public void onError(Exception e) {
                callback.onReceiveValue(null);
            }
        });

        return true;
    }

    public File createVideoFile() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "VID_" + timeStamp + "_";
        File videoFile = File.createTempFile(
                videoFileName,  /* prefix */
                ".mp4",         /* suffix */
                getPickerDir()  /* directory */
        );

        return videoFile;
    }

    /**
     * Same flow as captureImage, with an .mp4 temp file and the video-capture action.
     */
    public boolean captureVideo(final ValueCallback<Uri[]> callback) {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        container.getContext();
        final File videoFile;

        try {
            videoFile = createVideoFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  videoFile);

        container.startActivityForResult(captureIntent, 10085, new EmopContainer.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onReceiveValue(new Uri[]{Uri.fromFile(videoFile)});
                } else {
                    callback.onReceiveValue(null);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onReceiveValue(null);
            }
        });
        return true;

    }

    /**
     * Resolves to cacheDir/emop/webpick and creates it on first use; the result of mkdirs is not
     * checked, so a failure surfaces later as an IOException from createTempFile.
     */
    public File getPickerDir() {
        File base = container.getContext().getCacheDir();
        File dir = new File(base,"emop"+ File.separator+"webpick");
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }
}
