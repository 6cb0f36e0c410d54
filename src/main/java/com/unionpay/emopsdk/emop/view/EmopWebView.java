/*
 * WebView subclass that applies a fixed settings profile on construction and can wipe web data or
 * put the app cache in a per-appId folder. applySettings runs from both constructors. setCache
 * points the app cache at filesDir/webcache/web/<key>. clearAllData first clears in-memory state
 * on the calling thread, then a worker thread removes cookies, WebView databases and the whole
 * webcache tree. Focus is requested after attach and on touch. The static debug flag, set through
 * setWebContentsDebuggingEnabled, is shared by all instances and decides whether clear failures
 * print stack traces.
 */
package com.unionpay.emopsdk.emop.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.unionpay.emopsdk.emop.platform.ResultCallback;
import com.unionpay.emopsdk.emop.util.LogUtil;
import com.unionpay.emopsdk.emop.util.Md5Util;

import java.io.File;

public class EmopWebView extends WebView {

	public static final String LOG_TAG = "JstWebView";

	private static final String WEB_CACHE_DIR = "webcache";

	/**
	 * Process-wide flag, written only by setWebContentsDebuggingEnabled and read through
	 * isDebugEnabled.
	 */
	private static boolean debugEnabled;

	public EmopWebView(Context context) {
		super(context);
		applySettings();
	}

	public EmopWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySettings();
	}

	/**
	 * callback may be null. Its onSuccess or onError runs on the worker thread, not the caller's
	 * thread, so any UI work inside it has to be posted to the main thread.
	 */
	public void clearAllData(final ResultCallback<Void> callback) {
		// Cache, form data, history and find-in-page matches are cleared synchronously, before the
		// worker thread starts.
		this.clearCache(true);
		this.clearFormData();
		this.clearHistory();
		this.clearMatches();
		// 删除W3C标准的client-side的数据库
		WebStorage.getInstance().deleteAllData();
		// File and database deletion runs on a new thread so the caller does not wait on disk I/O.
		// Any exception there goes to callback.onError instead of success.
		new Thread() {
			@Override
			public void run() {
				try {
					EmopWebView.clearWebViewData(EmopWebView.this);
					if (callback != null) {
						callback.onSuccess(null);
					}
				} catch (Exception e) {
					if (EmopWebView.isDebugEnabled()) {
						e.printStackTrace();
					}
					if (callback != null) {
						callback.onError(e);
					}
				}
			}
		}.start();
	}

	/**
	 * This only delegates to WebView. Passing true also deletes the on-disk cache files.
	 */
	@Override
	public void clearCache(boolean includeDiskFiles) {
		super.clearCache(includeDiskFiles);
	}

	/**
	 * Static entry that clearAllData's worker thread uses to reach the private clearStorage.
	 */
	public static void clearWebViewData(EmopWebView webView) {
		webView.clearStorage();
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Empty override, so a call to clearView has no effect on this view.
	 */
	@Override
	public void clearView() {
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Focus is requested 100 ms after attach rather than at once, which lets the attach pass
		// complete first.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestFocus();
			}
		}, 100);
	}

	/**
	 * Disables the HTTP cache and fits content to the viewport, then gives each appId its own app
	 * cache folder.
	 */
	public void setCache(String appId) {
		WebSettings settings = this.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// A null appId is treated as empty, so it shares the folder of an empty id.
		if (null == appId) {
			appId = "";
		}
		String key = null;
		// The key comes from Md5Util.md5Hex over appId and a fixed second argument. If that throws
		// or yields nothing, the folder name falls back to "default", so such ids share one
		// folder.
		try {
			key = Md5Util.md5Hex(appId, "!@#JF80*8LJkj");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(key)) {
			key = "default";
		}

		// Resolves to filesDir/webcache/web/<key>, created with its parents if missing.
		// clearStorage later deletes the whole webcache tree, including every such folder.
		File cacheDir = getWebViewRootCacheDir();
		cacheDir = new File(cacheDir, "web/" + key);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		settings.setAppCachePath(cacheDir.getAbsolutePath());
	}

	/**
	 * Depth-first delete: a directory's contents go before the directory itself, because
	 * File.delete only removes empty directories. A root that does not exist is ignored.
	 */
	public void deleteRecursively(File root) {
		if (root.exists()) {
			if (root.isFile()) {
				root.delete();
			} else if (root.isDirectory()) {
				File[] files = root.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			root.delete();
		}
	}

	/**
	 * Removes all cookies, the named WebView database files, cacheDir/webviewCache and the
	 * webcache tree used by setCache. It runs on clearAllData's worker thread.
	 */
	private void clearStorage() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		Context context = getContext();
		// Lower- and upper-case spellings are both tried. Context.deleteDatabase returns false for
		// a name that does not exist, and that result is only logged.
		deleteDatabaseFile("webview.db");
		deleteDatabaseFile("webviewCache.db");
		deleteDatabaseFile("WebView.db");
		deleteDatabaseFile("WebViewCache.db");
		File appCacheDir = new File(context.getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		if (appCacheDir.exists()) {
			deleteRecursively(appCacheDir);
		}

		File webCacheDir = getWebViewRootCacheDir();
		// The existence check skips deletion when setCache never created the root.
		if (null != webCacheDir && webCacheDir.exists()) {
			deleteRecursively(webCacheDir);
		}
	}

	/**
	 * A failure is printed and swallowed, so one file that cannot be deleted does not stop the
	 * rest.
	 */
	private void deleteDatabaseFile(String fileName) {
		try {
			Context context = getContext();
			boolean result = context.deleteDatabase(fileName);
			if (LogUtil.isDebug()) {
				LogUtil.logDebug(LOG_TAG, fileName + " clear ok:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits at the last dot: "a/b.txt" gives ["a/b", "txt"]. With no dot, name is empty and the
	 * whole path is returned as the extension.
	 */
	private String[] splitFileName(String path) {
		int i = path.lastIndexOf('.');
		String name = "";
		String ext = path;
		if (i != -1) {
			name = path.substring(0, i);
			ext = path.substring(i + 1);
		}
		return new String[] { name, ext };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// On press or release, a view without focus is made focusable and asks for focus, so a
		// touch can move input focus into the page. The event is then handled as usual.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			if(!hasFocus()){
				setFocusable(true);
				setFocusableInTouchMode(true);
				requestFocus();
			}
		}
		return super.onTouchEvent(event);
	}

	private void applySettings() {
		// Settings are skipped when the view is rendered in a layout editor preview.
		if (isInEditMode()) {
			return;
		}
		setBackgroundColor(Color.WHITE);

		WebSettings settings = this.getSettings();
		settings.setDomStorageEnabled(true);

		// Third-party cookies and mixed-content mode exist from API 21 on. Mixed content is
		// refused, so an https page will not load http subresources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
			settings.setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// 禁掉应用缓存
		settings.setAppCacheEnabled(false);

		// No HTTP cache is used, so every load goes to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 充满容器
		settings.setLoadWithOverviewMode(true);
		// 开启数据库存储
		settings.setDatabaseEnabled(true);

		settings.setUseWideViewPort(true);

		// 打开地理定位
		settings.setGeolocationEnabled(true);
		// Geolocation permission data is stored in the app-private directory that getDir returns
		// for "database".
		settings.setGeolocationDatabasePath(getContext()
				.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

		// 支持file URL代码调用
		settings.setAllowFileAccess(true);
		// 不允许file URL JS访问其他file URL或其他domain
		settings.setAllowUniversalAccessFromFileURLs(false);
		// File URLs may be loaded, but scripts in them cannot read other file URLs or other
		// origins.
		settings.setAllowFileAccessFromFileURLs(false);

		// 允许content URL访问
		settings.setAllowContentAccess(true);
		// 不允许保存密码
		settings.setSavePassword(false);

	}

	/**
	 * Root of the per-app folders made by setCache, filesDir/webcache. It is not created here.
	 */
	private File getWebViewRootCacheDir() {
		File cacheDir = new File(getContext().getFilesDir(), WEB_CACHE_DIR);
		return cacheDir;
	}

	/**
	 * Toggles the process-wide WebView remote debugging switch on API 19 and later. The static
	 * flag is recorded on every API level, so isDebugEnabled reflects it even on older devices.
	 */
	public static void setWebContentsDebuggingEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(enabled);
		}
		EmopWebView.debugEnabled = enabled;
	}

	/**
	 * 供给webview内部打开文件选择器
	 */
	@Deprecated
	public interface FileChooserCallback {
		void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
				String capture);

		void openFileChooser(ValueCallback uploadMsg, String acceptType);
	}

}
