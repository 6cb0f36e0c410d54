// Stand-in for the uni-app host SDK: what the page declared for a component (its ref).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
    private final String ref;

    public AbsComponentData(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
