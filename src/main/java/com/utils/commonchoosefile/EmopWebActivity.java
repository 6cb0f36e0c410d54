/*
 * Hosts an EMOP web container in a full-screen activity. start packs the entry URL, an optional
 * locale, an optional UI mode and an auth JSON string into the intent. onCreate reads them back
 * and builds a MyPlatformApi with the locale and mode, then hands it the auth data. It sets the
 * container up with that API and an OAuth config, loads the entry page and styles the status bar.
 * Activity results and back presses go to the platform API and the container's host delegate
 * before the default handling.
 */
package com.utils.commonchoosefile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.unionpay.emopsdk.emop.EmopConfig;
import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.platform.EmopHostDelegate;
import com.utils.commonchoosefile.common.StatusBarUtil;
import com.utils.commonchoosefile.widget.UIMode;

import java.util.Locale;

import oblelia.com.uniplugin_module.R;

public class EmopWebActivity extends FragmentActivity {

    /**
     * Extra keys shared by start and onCreate; the auth string uses the literal key "AUTH_DATA" at
     * both ends instead.
     */
    private static final String ENTRY_URL = "ENTRY_URL";
    private static final String KEY_LOCALE = "KEY_LOCALE";
    private static final String KEY_UI_MODE = "KEY_UI_MODE";

    private String entryUrl;
    private Locale hopeLocale;
    private UIMode hopeUiMode;
    private EmopContainer emopContainer;
    private EmopHostDelegate emopHostDelegate;
    private MyPlatformApi bankPlatformApi;

    public static void start(Activity activity, String entryUrl, Locale hopeLocale, Integer hopeUiMode,String pData) {
        final Intent intent = new Intent(activity, EmopWebActivity.class);
        intent.putExtra("AUTH_DATA",pData);
        intent.putExtra(ENTRY_URL, entryUrl);
        if (hopeLocale != null)
            intent.putExtra(KEY_LOCALE, hopeLocale);
        // Only 1 and 2 map to a mode. Any other integer, like null, adds no extra, so onCreate
        // leaves hopeUiMode null and fixedUiMode falls back to the system setting.
        if (hopeUiMode != null) {
            switch (hopeUiMode) {
                case 1: intent.putExtra(KEY_UI_MODE, UIMode.NIGHT_NO); break;
                case 2: intent.putExtra(KEY_UI_MODE, UIMode.NIGHT_YES); break;
            }

        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForWindow(this);

        final Intent intent = getIntent();
        entryUrl = intent.getStringExtra(ENTRY_URL);

        // The instanceof checks make a missing or wrongly typed extra leave the field null instead
        // of throwing.
        Object locale = intent.getSerializableExtra(KEY_LOCALE);
        if (locale instanceof Locale)
            hopeLocale = (Locale) locale;

        Object uiMode = intent.getSerializableExtra(KEY_UI_MODE);
        if (uiMode instanceof UIMode)
            hopeUiMode = (UIMode) uiMode;

        String pData = intent.getStringExtra("AUTH_DATA");
        setContentView(R.layout.activity_emop_web);

        // Remote WebView debugging follows the app's debuggable flag, so it is on only for
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        emopContainer = findViewById(R.id.emop_container);
        emopHostDelegate = emopContainer.getHostDelegate();

        bankPlatformApi = new MyPlatformApi(this, hopeLocale, hopeUiMode);
        // Without auth data the platform API keeps null credentials, which later become the OAuth
        // Authorization header and the input of the environment hash.
        if(!(pData == null)){
            try {
                bankPlatformApi.setAuthInfo(pData);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        EmopConfig emopConfig = new EmopConfig().
                setLoginType(EmopConfig.LoginType.OAuth)
                .setOrgId("YOUR_ORG_ID");
        emopContainer.setup(this, bankPlatformApi, emopConfig);

        startPage();
        fixedUiMode();
    }

    /**
     * Chooses status-bar styling. A requested mode wins; otherwise the night bits of the current
     * configuration decide, e.g. UI_MODE_NIGHT_YES gives NIGHT_YES. An undefined night mode leaves
     * uiMode null, which, like NIGHT_NO, takes the setDarkMode branch.
     */
    public void fixedUiMode(){
        UIMode uiMode = hopeUiMode;
        if(uiMode == null){
            try {
                int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        uiMode = UIMode.NIGHT_NO; // 日间
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        uiMode = UIMode.NIGHT_YES; // 夜间
                        break;
                }
            }catch (Exception e){

            }
        }
        if(uiMode == UIMode.NIGHT_YES){
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setDarkMode(this);
        }
    }

    private void startPage() {
        emopContainer.startPage(entryUrl);
    }

    /**
     * Results go first to the platform API, then to the host delegate, and reach the superclass
     * only if neither claims them; MyPlatformApi.onActivityResult as shown always returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bankPlatformApi.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if(emopHostDelegate != null){
            if(emopHostDelegate.onActivityResult(requestCode, resultCode, data)){
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the host delegate reports it handled it; otherwise the activity
        // closes normally.
        if (emopHostDelegate != null && emopHostDelegate.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from destroying the container or from CWebView.goHome are swallowed so that
        // onHostDestroy below still runs.
        try {
            emopContainer.destroy();
            CWebView.goHome();
        }catch (Exception e){

        }
        if(emopHostDelegate != null){
            emopHostDelegate.onHostDestroy();
        }
    }
}
