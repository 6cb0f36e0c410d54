package com.unionpay.emopsdk.emop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unionpay.emopsdk.emop.bridge.AsyncResult;
import com.unionpay.emopsdk.emop.bridge.NativeError;
import com.unionpay.emopsdk.emop.dialog.AlertDialog;
import com.unionpay.emopsdk.emop.future.SimplePromise;
import com.unionpay.emopsdk.emop.handler.RequestSender;
import com.unionpay.emopsdk.emop.handler.WebViewState;
import com.unionpay.emopsdk.emop.handler.WebWindow;
import com.unionpay.emopsdk.emop.model.StatusCode;
import com.unionpay.emopsdk.emop.model.StatusResult;
import com.unionpay.emopsdk.emop.platform.EmopHostActivity;
import com.unionpay.emopsdk.emop.platform.EmopHostDelegate;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;
import com.unionpay.emopsdk.emop.view.ContainerRootView;
import com.unionpay.emopsdk.emop.webmodel.PageModels.PageOptions;
import com.unionpay.emopsdk.emop.webmodel.SchemeWatch;
import com.unionpay.emopsdk.emop.webmodel.UrlSource;
import com.unionpay.emopsdk.emop.webmodel.WebEventBase;
import com.unionpay.emopsdk.emop.webmodel.WebMessage;
import com.unionpay.emopsdk.emop.webmodel.WebProgressState;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;
import com.unionpay.emopsdk.emop.webmodel.WebViewRef;
import com.unionpay.emopsdk.emop.bridge.message.DialogMessages.DialogContent;
import com.unionpay.emopsdk.emop.bridge.message.DialogMessages.DialogResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds a stack of WebWindows in rootView: index 0 is the host window and the last entry is the
 * top. setup supplies the activity that dialogs, FLAG_SECURE and activity results need.
 */
public class EmopContainer extends FrameLayout {
	
	private static final String APPLET_CONTAINER_NAME = "AppletContainer";
	private static final String HOST_WINDOW_ID = "host";
	
	private Activity activity;
	private EmopConfig config;
	private EmopPlatformApi platformApi;
	private EmopHostActivity hostActivity;
	
	private ContainerRootView rootView;
	private ProgressBar progressBar;
	
	/**
	 * Bound to the main looper; posting from the main thread still defers the task to a later loop
	 * pass.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	
	private PageInfo pageInfo;
	private WebWindow hostWindow;
	private final ArrayList<WebWindow> windows = new ArrayList<>();
	
	private final EmopHostDelegate hostDelegate = new EmopHostDelegate() {
		// requestCode is ignored. The result goes to the single pending callback, which is then
		// cleared, so a second result returns false.
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCallback != null) {
				resultCallback.onActivityResult(resultCode, data);
				resultCallback = null;
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onBackPressed() {
			return navGoBack();
		}
		
		@Override
		public void onHostResume() {
		
		}
		
		@Override
		public void onHostPause() {
		
		}
		
		// Exceptions from destroy are dropped so host teardown continues.
		@Override
		public void onHostDestroy() {
			try {
				destroy();
			} catch (Exception ignored) {
			
			}
		}
	};
	
	public EmopContainer(Context context) {
		super(context);
		initView();
	}
	
	public EmopContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public static class PageInfo {
		public String url;
		public String title;
		public boolean quickClose;
		
		private PageInfo() {
		}
	}
	
	private ActivityResultCallback resultCallback;
	
	private void reset() {
	
	}
	
	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
	
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.applet_container, this, true);
		progressBar = findViewById(R.id.progress_bar);
		rootView = findViewById(R.id.container);
	}
	
	/**
	 * Requires pageInfo from startPage. The host window is added first, so it sits at index 0.
	 * With an empty url it is shown without loading anything.
	 */
	private void startHostWindow() {
		reset();
		WebViewConfig webConfig = new WebViewConfig();
		PageOptions appBar = new PageOptions();
		webConfig.appBar = appBar;
		appBar.title = pageInfo.title;
		appBar.quickClose = pageInfo.quickClose;
		
		hostWindow = new WebWindow(this, webConfig, HOST_WINDOW_ID);
		windows.add(hostWindow);
		
		rootView.addView(hostWindow.getRootView());
		
		// 打开第一个页面
		if (!TextUtils.isEmpty(pageInfo.url)) {
			hostWindow.loadUrl(pageInfo.url, null);
		}
	}
	
	private final WebProgressState webViewState = new WebProgressState();
	
	public void notifyWindowWebViewStateChanged(WebWindow window, WebViewState state) {
		
		// Only the host window and windows allowed to pop history update the shared progress
		// state; changes in other windows are ignored.
		if (HOST_WINDOW_ID.equals(window.getWindowId()) || window.getParams().getAllowHistoryPop()) {
			
			webViewState.title = state.title;
			webViewState.canGoBack = state.canGoBack;
			webViewState.canGoForward = state.canGoForward;
			webViewState.newProgress = state.progress;
		}
	}
	
	/**
	 * False when no window has this id or the first match is not closeable.
	 */
	public boolean requestCloseWindow(String windowId) {
		for (WebWindow window : windows) {
			if (TextUtils.equals(windowId, window.getWindowId())) {
				if (window.getParams().getCloseable()) {
					closeWindow(windowId);
					return true;
				}
				
				break;
			}
		}
		// not allowed to close
		return false;
	}
	
	/**
	 * Acts on the top window only: history back first when allowed, then close if closeable. If
	 * neither applies, lower windows are not consulted and false lets the host handle back.
	 */
	public boolean navGoBack() {
		if (windows.size() > 1) {
			// there are some windows active
			
			WebWindow top = windows.get(windows.size() - 1);
			WebViewConfig config = top.getParams();
			if (config != null) {
				if (config.getAllowHistoryPop() && top.getWebView().canGoBack()) {
					top.getWebView().goBack();
					return true;
				}
				
				if (config.getCloseable()) {
					closeWindow(top.getWindowId());
					return true;
				}
			}
			
			
			return false;
		} else {
			// only one
			
			if (!windows.isEmpty()) {
				// A lone window may only step back in history; it is never closed here.
				WebWindow mainWindow = windows.get(0);
				if (mainWindow.getWebView().canGoBack()) {
					mainWindow.getWebView().goBack();
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Unknown ids do nothing.
	 */
	private void closeWindow(String windowId) {
		for (WebWindow window : windows) {
			if (TextUtils.equals(windowId, window.getWindowId())) {
				rootView.removeView(window.getRootView());
				window.destroy();
				// The return below must follow this removal; continuing the for-each after remove
				// would throw ConcurrentModificationException.
				windows.remove(window);
				
				// Built from the destroyed window's id and extra data, then sent to the parent if
				// any and to the host.
				HashMap<String, Object> eventData = WebEventBase.newWindowCloseEvent(window.getWindowId(), window.getExtraData());
				
				WebWindow parentWindow = window.getParentWindow();
				if (parentWindow != null) {
					parentWindow.sendMessage(window, eventData);
				}
				
				// dispatch to host
				hostWindow.sendMessage(hostWindow, eventData);
				
				return;
			}
		}
	}
	
	public void runInUIThread(final Runnable runnable) {
		handler.post(runnable);
	}
	
	private void runOnActivityThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void onSecureFlagChanged(final ValueCallback<Boolean> then) {
	}
	
	public static interface DisplaySecureResult {
		void onResult(boolean success);
	}
	/**
	 * The callback gets false when setup has not supplied an activity or the flag change throws.
	 * Otherwise it gets true after the change runs on the activity's UI thread.
	 */
	public void setDisplaySecure(final boolean secure, final DisplaySecureResult callback) {
		final Activity activity = getActivity();
		if (activity == null) {
			if (callback != null) {
				callback.onResult(false);
			}
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Window window = activity.getWindow();
					if (secure) {
						window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
					} else {
						window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
					if (callback != null) {
						callback.onResult(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onResult(false);
					}
				}
			}
		});
	}
	
	
	private Activity getActivity() {
		return activity;
	}
	
	
	public EmopHostDelegate getHostDelegate() {
		return hostDelegate;
	}
	
	public EmopConfig getConfig() {
		return config;
	}
	
	public EmopPlatformApi getModuleJsApi() {
		return this.platformApi;
	}
	
	public WebWindow getHostWindow() {
		return this.hostWindow;
	}
	
	/**
	 * First match, or null when none.
	 */
	public WebWindow getWindowById(String windowId) {
		for (WebWindow window : windows) {
			if (TextUtils.equals(windowId, window.getWindowId())) {
				return window;
			}
		}
		return null;
	}
	
	
	private final RequestSender windowApi = new RequestSender() {
		@Override
		public void createWindow(final WebWindow window, final AsyncResult<WebViewRef> result, final WebViewConfig config) {
			runInUIThread(new Runnable() {
				@Override
				public void run() {
					// Each new window gets a random UUID id and the requester as parent, and goes
					// on top of the stack. The ref resolves only after the view is attached.
					WebWindow nWindow = new WebWindow(EmopContainer.this, config, UUID.randomUUID().toString());
					nWindow.setParentWindow(window);
					windows.add(nWindow);
					
					View windowRootView = nWindow.getRootView();
					rootView.addView(windowRootView);
					
					WebViewRef ref = new WebViewRef();
					ref.webViewId = nWindow.getWindowId();
					
					result.resolve(ref);
				}
			});
		}
		
		@Override
		public void postMessage(WebWindow sender, AsyncResult<Void> promise, WebMessage webMessage) {
			WebWindow receiver ;
			// An empty webViewId targets the host, and an unknown id drops the message. Either way
			// the promise resolves.
			if (TextUtils.isEmpty(webMessage.webViewId)) {
				receiver = hostWindow;
				receiver.dispatchJsMessage(sender, webMessage.message);
			} else {
				 receiver = getWindowById(webMessage.webViewId);
				 if (receiver != null) {
					 receiver.dispatchJsMessage(sender, webMessage.message);
				 }
			}
			promise.resolve(null);
		}
		
		@Override
		public void setSchemeWatch(WebWindow window, AsyncResult<StatusResult> result, String targetWindowId, SchemeWatch schemeRules) {
			// With no target id the requesting window applies the rules to itself.
			WebWindow targetWindow = window;
			if (!TextUtils.isEmpty(targetWindowId)) {
				targetWindow = getWindowById(targetWindowId);
				if (targetWindow == null) {
					result.reject(NativeError.ofMessage("window not found").toThrowable());
					return;
				}
			}
			try {
				targetWindow.setSchemeRules(schemeRules);
				result.resolve(StatusResult.status(StatusCode.OK));
			}catch (Exception e) {
				result.reject(e);
			}
		}
		
		@Override
		public void loadUrl(WebWindow window, final AsyncResult<Void> result, String targetWindowId, final UrlSource urlSource) {
			
			// The lookup runs on the calling thread; the load and the resolve happen later on the
			// main thread.
			final WebWindow target = getWindowById(targetWindowId);
			if (target != null) {
				runInUIThread(new Runnable() {
					@Override
					public void run() {
						target.handleLoadRequest(urlSource);
						result.resolve(null);
					}
				});
				
			} else {
				result.reject(NativeError.ofMessage("webview window not found").toThrowable());
			}
			
			
		}
		
		@Override
		public void closeWindows(final WebWindow window, final AsyncResult<Void> result, final String... windowIds) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A null array closes the sender. An empty array closes nothing and still
					// resolves. Unknown ids are skipped.
					if (windowIds != null) {
						for (String windowId : windowIds) {
							closeWindow(windowId);
						}
					} else {
						if (window == hostWindow) {
							// host window close event
							
							SimplePromise<Boolean> finishResultPromise = new AsyncResult<>();
							
							// Closing the host asks the platform to exit. Only a true payload
							// resolves; false or null rejects as user canceled.
							platformApi.exit(finishResultPromise);
							finishResultPromise.setCallback(new AsyncResult.AsyncCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean payload) {
									if (payload != null && payload) {
										result.resolve(null);
									} else {
										result.reject(NativeError.ofMessage("user canceled").toThrowable());
									}
								}
								
								@Override
								public void onError(Exception error) {
									result.reject(error);
								}
							});
							// Returning here leaves the resolve to the callback instead of the
							// line below.
							return;
							
						} else {
							closeWindow(window.getWindowId());
						}
					}
					result.resolve(null);
				}
			});
		}
		
	};
	
	
	public RequestSender getWindowApi() {
		return windowApi;
	}
	
	
	/**
	 * Resolves with ok or cancel from the buttons; an exception while building the dialog rejects.
	 */
	public void alert(final AsyncResult<DialogResult> result, DialogContent dialogContent) {
		AlertDialog.ButtonListener buttonListener = new AlertDialog.ButtonListener() {
			@Override
			public void onOk(AlertDialog dialog) {
				result.resolve(DialogResult.ofOk());
			}
			
			@Override
			public void onCancel(AlertDialog dialog) {
				result.resolve(DialogResult.ofCancel());
			}
		};
		try {
			AlertDialog alertDialog = new AlertDialog(getActivity(), buttonListener);
			alertDialog.setTitle(dialogContent.title)
					   .setMessage(dialogContent.content)
					   .setButtons(dialogContent.labelOk, dialogContent.labelCancel)
					   .show();
		} catch (Exception e) {
			result.reject(e);
		}
	}
	
	private boolean destroyed = false;
	
	/**
	 * Runs at most once. destroyed is set only after all windows are torn down, so a throw part
	 * way leaves destroy callable again.
	 */
	public synchronized void destroy() {
		if (destroyed) return;
		// Clears FLAG_SECURE; the outcome is ignored.
		setDisplaySecure(false, new DisplaySecureResult() {
			@Override
			public void onResult(boolean success) {
			
			}
		});
		
		if (activity instanceof EmopHostActivity) {
			hostActivity = (EmopHostActivity) activity;
			hostActivity.onDetachEmopContainer(this, hostDelegate);
		}
		
		// iterate over a snapshot while removing from the list
		for (WebWindow window : new ArrayList<>(windows)) {
			rootView.removeView(window.getRootView());
			window.destroy();
			windows.remove(window);
		}
		
		destroyed = true;
	}
	
	
	/**
	 * Hands hostDelegate to the activity when it is an EmopHostActivity; destroy detaches it
	 * again.
	 */
	public void setup(Activity activity, EmopPlatformApi moduleApi, EmopConfig config) {
		this.platformApi = moduleApi;
		this.config = config;
		
		this.activity = activity;
		// register self with the host activity
		if (activity instanceof EmopHostActivity) {
			hostActivity = (EmopHostActivity) activity;
			hostActivity.onAttachEmopContainer(this, hostDelegate);
		}
		
	}
	
	public interface ActivityResultCallback {
		void onActivityResult(int resultCode, Intent data);
		
		void onError(Exception error);
	}
	
	
	/**
	 * Only one callback can be pending, and a new call replaces the previous one. If launching
	 * throws, for instance before setup, the callback gets onError and is cleared.
	 */
	public void startActivityForResult(Intent intent, int requestCode, Bundle options, ActivityResultCallback callback) {
		try {
			this.resultCallback = callback;
			getActivity().startActivityForResult(intent, requestCode, options);
		} catch (Exception e) {
			if (this.resultCallback != null) {
				this.resultCallback.onError(e);
				this.resultCallback = null;
			}
		}
	}
	
	public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback callback) {
		this.startActivityForResult(intent, requestCode, null, callback);
	}
	
	
	public void startPage(final String url) {
		startPage(url, null);
	}
	
	/**
	 * Stores the page and opens it in a new host window; title may be null.
	 */
	public void startPage(final String url, final String title) {
		this.pageInfo = new PageInfo();
		this.pageInfo.url = url;
		this.pageInfo.title = title;
		
		startHostWindow();
	}
	
	
}
