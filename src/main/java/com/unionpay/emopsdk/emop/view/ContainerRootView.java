/*
 * FrameLayout used as the container root. It adds nothing but its two constructors.
 */
package com.unionpay.emopsdk.emop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ContainerRootView extends FrameLayout {

	public ContainerRootView(Context context) {
		super(context);
	}

	public ContainerRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This only delegates to the parent. ViewGroup's other addView overloads funnel into this one,
	 * so it is the single place to hook child additions.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

}
