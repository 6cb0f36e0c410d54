// Stand-in for the uni-app host SDK: base of a plug-in component. The host calls createView, which builds
// the host view and puts it in the parent; fired events go to the page instance.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
    public UniSDKInstance mUniSDKInstance;
    private final AbsVContainer parent;
    private final AbsComponentData data;
    private T host;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.mUniSDKInstance = instance;
        this.parent = parent;
        this.data = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        host = initComponentHostView(mUniSDKInstance.getContext());
        if (parent != null) {
            parent.addSubView(host);
        }
    }

    public T getHostView() {
        return host;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mUniSDKInstance.fireEvent(data == null ? null : data.getRef(), type, params);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
        host = null;
    }
}
