package com.unionpay.emopsdk.emop;

import android.content.Context;

import com.unionpay.emopsdk.emop.platform.ResultCallback;
import com.unionpay.emopsdk.emop.view.EmopWebView;

public class Emop {
	/**
	 * Creates a WebView on the given context only to clear the caches; the outcome goes to
	 * callback.
	 */
	public static void clearAllWebViewCache(Context context, ResultCallback<Void> callback) {
new EmopWebView(context).clearAllData(callback);}
}
