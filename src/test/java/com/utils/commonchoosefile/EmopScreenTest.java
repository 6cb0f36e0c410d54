/*
 * Checks the web container screen and its platform calls by building pages with EmopPage under
 * Robolectric, with the EmopPage.Scripts shadow in place. Each test gets its own page. Calls go
 * through p.call on the host window with a method name and optional JSON params. The reply carries
 * "args" on success or "error" on failure. The oauth test points the page at a local
 * LoginInitServer through the emop.loginInitBase system property, which clearSetting removes after
 * every test.
 */
package com.utils.commonchoosefile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.unionpay.emopsdk.emop.Emop;
import com.unionpay.emopsdk.emop.platform.ResultCallback;
import com.utils.commonchoosefile.server.LoginInitServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oblelia.com.uniplugin_module.R;

/** The screen and the platform API calls of the web container, from EmopWebActivity.start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmopPage.Scripts.class)
public class EmopScreenTest {

    /**
     * Runs after every test so a login base set by one test never points a later test at a server
     * that has since closed.
     */
    @After
    public void clearSetting() {
        System.clearProperty("emop.loginInitBase");
    }

    /**
     * The cast assumes the app bar root's background is a plain ColorDrawable; any other drawable
     * makes the test fail with ClassCastException rather than a color mismatch.
     */
    private static int barColor(EmopPage p) {
        return ((ColorDrawable) p.activity.findViewById(R.id.emop_app_bar_root).getBackground()).getColor();
    }

    /**
     * Reads the close button's text, which depends on the locale the page was started with.
     */
    private static String closeLabel(EmopPage p) {
        return ((TextView) p.activity.findViewById(R.id.nav_close)).getText().toString();
    }

    @Test
    public void screen_appBarTakesGivenOrSystemStyle_backStepsBackOrExits() {
        // With the device in night mode, the page given style 1 must still show the day color,
        // while the page given null follows the system and shows the night color.
        RuntimeEnvironment.setQualifiers("+night");
        EmopPage given = new EmopPage(Locale.CHINA, 1);
        assertEquals(given.activity.getColor(R.color.main_theme_bg_color), barColor(given));
        assertEquals("关闭", closeLabel(given));

        EmopPage system = new EmopPage(Locale.ENGLISH, null);
        assertEquals(system.activity.getColor(R.color.main_theme_bg_color_night), barColor(system));
        assertEquals("Close", closeLabel(system));

        // Back with history calls goBack once and keeps the activity open; with no history, the
        // same click finishes the activity.
        shadowOf(system.host().getWebView()).setCanGoBack(true);
        system.activity.findViewById(R.id.nav_back).performClick();
        assertEquals(1, shadowOf(system.host().getWebView()).getGoBackInvocations());
        assertFalse(system.activity.isFinishing());
        shadowOf(system.host().getWebView()).setCanGoBack(false);
        system.activity.findViewById(R.id.nav_back).performClick();
        assertTrue(system.activity.isFinishing());
    }

    @Test
    public void getEnvironments_answersConfigAndSignOfAuthData() throws Exception {
        EmopPage p = new EmopPage(null, null);
        // A null params argument is allowed here; the answer's args carry the configured org id,
        // login type and SDK version.
        JSONObject args = p.call(p.host(), "getEnvironments", null).getJSONObject("args");
        assertEquals("YOUR_ORG_ID", args.getString("orgId"));
        assertEquals("OAuth", args.getString("loginType"));
        assertEquals("0.3.0", args.getString("sdkVersion"));
        // The expected sign is the standard Base64 of the SHA-256 digest of the UTF-8 bytes of
        // "u1:c1".
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("u1:c1".getBytes("UTF-8"));
        assertEquals(Base64.getEncoder().encodeToString(hash), args.getString("userAuthSign"));
    }

    @Test
    public void oauth_postsRequestIdWithTokenAndAnswersAuthInfoOrFailed() throws Exception {
        // The known server maps token t1 to user u1; the other server has no users, so it refuses
        // the same page's request.
        try (LoginInitServer known = new LoginInitServer().addUser("t1", "u1");
             LoginInitServer other = new LoginInitServer()) {
            EmopPage p = new EmopPage(null, null);
            // The property is set after the page exists and changed between calls, so the second
            // call reaching the other server shows the base is read on each call.
            System.setProperty("emop.loginInitBase", known.base());
            JSONObject ok = p.call(p.host(), "oauth", new JSONObject().put("requestId", "r1")).getJSONObject("args");
            assertEquals("ok", ok.getString("status"));
            // authInfo must be exactly what the server issued for request id r1.
            assertEquals(known.issued.get("r1"), ok.getString("authInfo"));

            System.setProperty("emop.loginInitBase", other.base());
            JSONObject refused = p.call(p.host(), "oauth", new JSONObject().put("requestId", "r2")).getJSONObject("args");
            assertEquals("failed", refused.getString("status"));
            assertFalse(refused.has("authInfo"));
        }
    }

    @Test
    public void platformCalls_answerFromPlatformApi() throws Exception {
        EmopPage p = new EmopPage(null, null);
        assertEquals("ok", p.call(p.host(), "identitySafeCheck", new JSONObject()).getJSONObject("args").getString("status"));
        JSONObject scan = p.call(p.host(), "scanQRCode", null).getJSONObject("args");
        assertEquals("ok", scan.getString("status"));
        assertEquals("mock_qr_code", scan.getString("qrCode"));
        JSONObject action = p.call(p.host(), "dispatchAction", new JSONObject().put("code", "pay"));
        // An unknown action code is answered with an error object instead of args.
        assertEquals("ne_FuncNotFound", action.getJSONObject("error").getString("code"));

        // closeApp answers before the activity finishes, so the reply is still readable.
        assertEquals("ok", p.call(p.host(), "closeApp", null).getJSONObject("args").getString("status"));
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void clearAllWebViewCache_reportsSuccess() throws Exception {
        EmopPage p = new EmopPage(null, null);
        // The callback may come from another thread, so a latch waits for it, up to five seconds,
        // and a one-slot array carries any error back to the test thread.
        CountDownLatch done = new CountDownLatch(1);
        Exception[] error = new Exception[1];
        Emop.clearAllWebViewCache(p.activity, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void resultData) {
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNull(error[0]);
    }
}
