// Stand-in for the uni-app host SDK: the page callback a module method answers through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
