// Stand-in for the uni-app host SDK: one page instance of the runtime, holding the activity that shows it.
// Events fired by components come here; the host would hand them to the page, this one logs them.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        Log.i("UniSDKInstance", ref + " " + type + " " + params);
    }
}
