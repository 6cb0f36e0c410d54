/*
 * ViewGroup that sizes and places its first child as a fraction of its own area, following a
 * WebViewConfig. setLayoutSize turns the config's width and height percentages into ratios.
 * onMeasure gives the child an exact size equal to its own size times each ratio. onLayout then
 * positions the child with gravity, bottom when no config is set. A height below full also dims
 * the uncovered area.
 */
package com.unionpay.emopsdk.emop.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.unionpay.emopsdk.emop.util.Md5Util;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;

public class WebViewLayout extends ViewGroup {

	private double heightRatio = 1d;

	private double widthRatio = 1d;

	private WebViewConfig layoutSize;

	public WebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClickListener();
	}

	public WebViewLayout(Context context) {
		super(context);
		setupClickListener();
	}

	/**
	 * Accepts "60" or "60%" as 0.6. Empty text returns defaultValue, unparsable text keeps
	 * defaultValue, and the result is clamped to 0..1, so "150%" becomes 1 and "-20" becomes 0.
	 */
	private double parseRatio(String layoutSizeString, double defaultValue) {
		if (TextUtils.isEmpty(layoutSizeString)) {
			return defaultValue;
		}
		try {
			if (layoutSizeString.contains("%")) {
				layoutSizeString = layoutSizeString.replace("%", "");
			}
			defaultValue = Double.parseDouble(layoutSizeString) / 100d;
		} catch (Exception e) {

		}
		if (defaultValue < 0d) {
			return 0d;
		} else if (defaultValue > 1d) {
			return 1d;
		}
		return defaultValue;
	}

	/**
	 * An empty listener still marks the view clickable, so taps on the dimmed area are consumed
	 * and do not reach views behind it.
	 */
	private void setupClickListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// At least one child is required. Any further children are neither measured nor laid out
		// here.
		View childView = getChildAt(0);
		int selfHeight = getMeasuredHeight();
		int childWidth = childView.getMeasuredWidth();
		int childHeight = childView.getMeasuredHeight();
		Rect out = new Rect();
		// Gravity.apply places a child of the measured size inside this view's bounds and writes
		// the resulting rectangle to out.
		Gravity.apply(layoutSize == null ? Gravity.BOTTOM : Md5Util.parseGravity(layoutSize), childWidth, childHeight, new Rect(0, 0, getMeasuredWidth(), selfHeight), out);
		childView.layout(out.left, out.top, out.right, out.bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int selfWidth = getMeasuredWidth();
		int selfHeight = getMeasuredHeight();
		// For example, a 1080x1920 layout with height ratio 0.6 and width ratio 1 measures the
		// child at exactly 1080x1152.
		int resetWidth = (int) (selfWidth * widthRatio);
		int resetHeight = (int) (selfHeight * heightRatio);
		int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(resetWidth,
				MeasureSpec.EXACTLY);
		int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(resetHeight,
				MeasureSpec.EXACTLY);
		getChildAt(0).measure(widthMeasureSpec1, heightMeasureSpec1);
	}

	public void setLayoutSize(WebViewConfig layoutSize) {
		this.layoutSize = layoutSize;
		if (layoutSize == null) {
			this.heightRatio = 1d;
			this.widthRatio = 1d;
		} else {
			this.heightRatio = parseRatio(layoutSize.height, 1d);
			this.widthRatio = parseRatio(this.layoutSize.width, 1d);
		}
		// A partial height adds a translucent black background behind the child. A full height
		// leaves the current background unchanged.
		if (this.heightRatio < 1d) {
			setBackground(new ColorDrawable(0x21000000));
		}
	}
}
