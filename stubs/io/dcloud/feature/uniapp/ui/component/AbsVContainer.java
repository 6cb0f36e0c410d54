// Stand-in for the uni-app host SDK: the parent component whose view group holds a child's host view.
package io.dcloud.feature.uniapp.ui.component;

import android.view.View;
import android.view.ViewGroup;

public class AbsVContainer {
    private final ViewGroup realView;

    public AbsVContainer(ViewGroup realView) {
        this.realView = realView;
    }

    public void addSubView(View child) {
        realView.addView(child);
    }
}
