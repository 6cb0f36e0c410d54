// Stands in for androidx.fragment FragmentActivity (served only outside the registries used here):
// the project uses it as a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
