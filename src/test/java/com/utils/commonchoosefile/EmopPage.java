/*
 * A test helper that launches EmopWebActivity the way a caller would and acts as the page inside
 * each web window. The constructor lets a plain activity call EmopWebActivity.start, builds the
 * activity from the intent that call started, finds the container and idles the looper. post sends
 * a numbered request through the window's JsBridge interface. answer and messages then scan the
 * scripts recorded by the Scripts shadow, which the casts require to be the active WebView shadow,
 * for callback and postMessage calls and URL-decode their JSON.
 */
package com.utils.commonchoosefile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.bridge.JsBridge;
import com.unionpay.emopsdk.emop.handler.WebWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblelia.com.uniplugin_module.R;

/** Opens EmopWebActivity as the plug-in does and talks to its windows as their pages would. */
public class EmopPage {
    /**
     * Auth JSON passed to start, which the launch intent carries into the activity.
     */
    public static final String AUTH = "{\"token\":\"t1\",\"userid\":\"u1\",\"companyid\":\"c1\"}";
    /**
     * Matches a callback script: group 1 is the cbid and group 2 the URL-encoded answer.
     */
    private static final Pattern NCB = Pattern.compile("javascript:obpsdk\\.\\$ncb\\(\"([^\"]*)\",\"([^\"]*)\"\\)");
    /**
     * Matches a postMessage script with target origin '*': group 1 is the URL-encoded message.
     */
    private static final Pattern POST = Pattern.compile("javascript:window\\.postMessage\\(\"([^\"]*)\",\"\\*\"\\)");

    /** Keeps every script a web view evaluates (the stock shadow keeps only the last). */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        public final List<String> list = new ArrayList<>();
        /**
         * Static because setWebContentsDebuggingEnabled is static; it stays null until the code
         * under test calls it.
         */
        public static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            list.add(script);
            // Calling super keeps the stock shadow's record of the last script and callback
            // working.
            super.evaluateJavascript(script, callback);
        }
    }

    /** The web engine's FileChooserParams.parseResult, which the JVM lacks: the result's data URI. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserResult {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns null for any result code other than OK, for null data, or for data without a
            // URI; otherwise returns that single URI.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }

    public final EmopWebActivity activity;
    public final EmopContainer container;
    /**
     * Counts requests so each cbid (cb1, cb2 and so on) is unique within this page.
     */
    private int seq;

    public EmopPage(Locale locale, Integer uiMode) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EmopWebActivity.start(caller, "https://example.com/entry", locale, uiMode, AUTH);
        // Builds the activity from the intent that start produced, so whatever start put into it
        // reaches the real activity.
        activity = Robolectric.buildActivity(EmopWebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        container = activity.findViewById(R.id.emop_container);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public WebWindow host() {
        return container.getHostWindow();
    }

    /** Calls _n$obpsdk.postMessage({cbid, funcName, args:[arg]}) on the window's page; gives the cbid. */
    public String post(WebWindow w, String func, Object arg) throws Exception {
        String cbid = "cb" + ++seq;
        JSONObject req = new JSONObject().put("cbid", cbid).put("funcName", func)
                .put("args", arg == null ? new JSONArray() : new JSONArray().put(arg));
        ((JsBridge) shadowOf(w.getWebView()).getJavascriptInterface("_n$obpsdk")).postMessage(req.toString());
        // Idling lets any answer the bridge posts to the looper be evaluated before the caller
        // reads it.
        idle();
        return cbid;
    }

    /** The {args, error} that came back to the window's page as obpsdk.$ncb(cbid, ...), or null. */
    public static JSONObject answer(WebWindow w, String cbid) throws Exception {
        for (String s : ((Scripts) Shadow.extract(w.getWebView())).list) {
            Matcher m = NCB.matcher(s);
            // Only a script with the same cbid counts, and the first match wins.
            if (m.matches() && m.group(1).equals(cbid)) return new JSONObject(URLDecoder.decode(m.group(2), "UTF-8"));
        }
        // null means no answer has been evaluated for this cbid yet.
        return null;
    }

    public JSONObject call(WebWindow w, String func, Object arg) throws Exception {
        return answer(w, post(w, func, arg));
    }

    /** The {data, from} messages window.postMessage handed to the window's page. */
    public static List<JSONObject> messages(WebWindow w) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String s : ((Scripts) Shadow.extract(w.getWebView())).list) {
            Matcher m = POST.matcher(s);
            if (m.matches()) out.add(new JSONObject(URLDecoder.decode(m.group(1), "UTF-8")));
        }
        return out;
    }

    /** The last event sent to the window's page, parsed from the message's data. */
    public static JSONObject lastEvent(WebWindow w) throws Exception {
        List<JSONObject> all = messages(w);
        // Each message's data is itself a JSON string; this fails if no message was sent.
        return new JSONObject(all.get(all.size() - 1).getString("data"));
    }
}
