/*
 * Host file picker. pickFile hands the chosen Uris to the Promise and returns a boolean.
 */
package com.unionpay.emopsdk.emop.platform;

import android.net.Uri;

import com.unionpay.emopsdk.emop.model.Picker;
import com.unionpay.emopsdk.emop.promise.Promise;

public interface EmopPicker {

    boolean pickFile(Promise<Uri[]> failable, Picker.FilePickOptions options);

}
