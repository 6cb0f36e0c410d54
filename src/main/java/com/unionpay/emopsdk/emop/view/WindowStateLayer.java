/*
 * Overlay over a WebView that shows a progress bar while loading and a tap-to-retry tip after a
 * failure. Callers feed it progress, errors and load completion, and resetState starts a new
 * cycle. errorCode is the shared flag that keeps the layer visible after a failure until the next
 * reset. setWebView must be called before resetState or before the tip is tapped.
 */
package com.unionpay.emopsdk.emop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unionpay.emopsdk.emop.R;

public class WindowStateLayer extends FrameLayout {

	private WebView webView;

	private ProgressBar progressBar;

	private TextView errorTipView;

	/**
	 * Null means the current cycle has no error. showError sets it and resetState clears it.
	 */
	private Integer errorCode;

	public WindowStateLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WindowStateLayer(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.window_state, this, true);
		progressBar = findViewById(R.id.progress_bar);
		errorTipView = findViewById(R.id.error_retry_tips);
		errorTipView.setVisibility(View.GONE);
		errorTipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads the attached WebView, which must have been set through setWebView.
				webView.reload();
			}
		});
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Records the failure so that a later hideLoading keeps the error tip and the layer visible.
	 */
	public void showError(int errorCode, String description, String failingUrl) {
		this.errorCode = errorCode;
		progressBar.setVisibility(View.GONE);
		errorTipView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		progressBar.setVisibility(View.GONE);
		// Completion hides the whole layer only when no error has been recorded. Otherwise the
		// retry tip stays on screen.
		if (errorCode == null) {
			errorTipView.setVisibility(View.GONE);
			setVisibility(View.GONE);
		}
	}

	public void resetState() {
		setVisibility(View.VISIBLE);
		errorCode = null;
		// If the WebView can go back, the overlay is hidden. Otherwise it shows progress and hides
		// any earlier error tip.
		if (webView.canGoBack()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			errorTipView.setVisibility(View.GONE);
		}
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

}
