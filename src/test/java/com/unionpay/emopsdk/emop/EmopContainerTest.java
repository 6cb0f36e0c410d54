/*
 * Tests the web container through its page bridge. An EmopPage helper opens the container activity
 * with a host window, lets tests call bridge functions as a page would, reads the messages and
 * events each window received, and idles queued work. Tests cover creating, loading, messaging and
 * closing child windows, the window stack and back key, web settings, native dialogs and toasts,
 * secure display, external launches, scheme and URL-load rules for navigation, and the file
 * chooser and geolocation callbacks. Two shadows supplied by the helper are installed for every
 * test.
 */
package com.unionpay.emopsdk.emop;

import static com.utils.commonchoosefile.EmopPage.lastEvent;
import static com.utils.commonchoosefile.EmopPage.messages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unionpay.emopsdk.emop.bridge.NativeError;
import com.unionpay.emopsdk.emop.handler.WebWindow;
import com.utils.commonchoosefile.EmopPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Windows, dialogs and navigation rules of the container, reached through the page bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmopPage.Scripts.class, EmopPage.ChooserResult.class})
public class EmopContainerTest {
    // Rebuilt before each test; host is the page's first window, and windows created from it name
    // it as their parent.
    private EmopPage p;
    private WebWindow host;

    @Before
    public void open() {
        p = new EmopPage(null, null);
        host = p.host();
    }

    private WebWindow create(String config) throws Exception {
        // createWindow answers with the new window's id in args; idling runs the queued work
        // before the window is looked up by that id.
        String id = p.call(host, "createWindow", new JSONObject(config)).getJSONObject("args").getString("webViewId");
        EmopPage.idle();
        return p.container.getWindowById(id);
    }

    private static View find(WebWindow w, int id) {
        return w.getRootView().findViewById(id);
    }

    // Asks the window's WebViewClient whether to override a URL: true means the container handled
    // it and the WebView won't load it, false lets the WebView load it.
    private static boolean navigate(WebWindow w, String url) {
        WebView web = w.getWebView();
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void windows_createLoadMessageResultAndClose() throws Exception {
        // The config gives a height share, a gravity, an app bar with title and quick-close
        // button, and the URL to load; the host becomes the new window's parent.
        WebWindow w = create("{height:'50%',gravity:'top',appBar:{title:'Pay',quickClose:true},"
                + "urlSource:{url:'https://example.com/w'}}");
        assertSame(host, w.getParentWindow());
        assertEquals("https://example.com/w", shadowOf(w.getWebView()).getLastLoadedUrl());
        assertEquals("Pay", ((TextView) find(w, oblelia.com.uniplugin_module.R.id.nav_title)).getText().toString());
        View body = w.getRootView();
        // Laid out at 400 by 800, the 50% height with top gravity gives the first child a top of 0
        // and a height of 400.
        body.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        body.layout(0, 0, 400, 800);
        View sized = ((android.view.ViewGroup) body).getChildAt(0);
        assertEquals(0, sized.getTop());
        assertEquals(400, sized.getHeight());

        String id = w.getWindowId();
        // An html source is loaded as data with a base URL instead of by URL.
        p.call(host, "windowLoad", new JSONObject("{webViewId:'" + id + "',urlSource:{html:{data:'<b>x</b>',mimeType:'text/html',encoding:'utf-8'}}}"));
        assertEquals("<b>x</b>", shadowOf(w.getWebView()).getLastLoadDataWithBaseURL().data);

        // A message from the host arrives tagged from host; a child's message reaches the host
        // tagged with the child's window id.
        p.call(host, "windowPostMessage", new JSONObject("{webViewId:'" + id + "',message:'hi'}"));
        assertEquals("{\"data\":\"hi\",\"from\":\"host\"}", messages(w).get(0).toString());
        p.call(w, "windowPostMessage", new JSONObject("{message:'up'}"));
        assertEquals(id, messages(host).get(0).getString("from"));

        // The result set by the child is delivered inside the window-close event the host receives
        // when that window is closed.
        p.call(w, "setWindowResult", new JSONObject("{paid:true}"));
        assertTrue(p.call(host, "closeWindow", new JSONObject("{webViewIds:['" + id + "']}")).isNull("error"));
        assertNull(p.container.getWindowById(id));
        JSONObject closed = lastEvent(host);
        assertEquals("window-close", closed.getString("event"));
        assertEquals(id, closed.getString("webViewId"));
        assertTrue(closed.getJSONObject("windowResult").getBoolean("paid"));

        // Called from the host with no ids, closeWindow finishes the activity.
        assertTrue(p.call(host, "closeWindow", new JSONObject()).isNull("error"));
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void webView_loadsFilesButKeepsFileScriptsAndInsecureContentOut() {
        // File URLs may load, but scripts in them can't reach other file or universal origins, and
        // insecure content is never mixed into secure pages.
        WebSettings s = host.getWebView().getSettings();
        assertTrue(s.getAllowFileAccess());
        assertFalse(s.getAllowFileAccessFromFileURLs());
        assertFalse(s.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
    }

    @Test
    public void closeButton_closesWindowOrExits() throws Exception {
        WebWindow w = create("{appBar:{quickClose:true}}");
        // On a closeable window the close button closes only that window.
        find(w, oblelia.com.uniplugin_module.R.id.nav_close).performClick();
        assertNull(p.container.getWindowById(w.getWindowId()));
        assertFalse(p.activity.isFinishing());

        WebWindow fixed = create("{closeable:false,appBar:{quickClose:true}}");
        // With closeable false the window stays, and the close button finishes the activity
        // instead.
        find(fixed, oblelia.com.uniplugin_module.R.id.nav_close).performClick();
        assertNotNull(p.container.getWindowById(fixed.getWindowId()));
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void windowStack_backPopsHistoryThenClosesTopOnly() throws Exception {
        WebWindow a = create("{}");
        WebWindow b = create("{allowHistoryPop:false}");
        shadowOf(b.getWebView()).setCanGoBack(true);
        // With history pop turned off, back closes the top window without calling goBack, even
        // though its page could go back.
        assertTrue(p.container.navGoBack());
        assertEquals(0, shadowOf(b.getWebView()).getGoBackInvocations());
        assertNull(p.container.getWindowById(b.getWindowId()));

        shadowOf(a.getWebView()).setCanGoBack(true);
        // For a window with default settings, back steps through the page history first.
        assertTrue(p.container.navGoBack());
        assertEquals(1, shadowOf(a.getWebView()).getGoBackInvocations());

        WebWindow fixed = create("{closeable:false}");
        // An uncloseable top window makes back return false, close requests for it or for an
        // unknown id fail, and bridge calls naming an unknown id return an error message.
        assertFalse(p.container.navGoBack());
        assertFalse(p.container.requestCloseWindow(fixed.getWindowId()));
        assertFalse(p.container.requestCloseWindow("nope"));
        assertEquals("webview window not found", p.call(host, "windowLoad",
                new JSONObject("{webViewId:'nope',urlSource:{url:'https://example.com'}}")).getJSONObject("error").getString("message"));
    }

    @Test
    public void backKey_stepsBackInPagesThenLeavesScreen() throws Exception {
        WebWindow w = create("{}");
        // Back first closes the child window, then steps back in the host page, and leaves the
        // screen only when the host can't go back.
        p.activity.onBackPressed();
        assertNull(p.container.getWindowById(w.getWindowId()));
        shadowOf(host.getWebView()).setCanGoBack(true);
        p.activity.onBackPressed();
        assertEquals(1, shadowOf(host.getWebView()).getGoBackInvocations());
        assertFalse(p.activity.isFinishing());
        shadowOf(host.getWebView()).setCanGoBack(false);
        p.activity.onBackPressed();
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void pageCalls_alertToastSecureTitleLaunch() throws Exception {
        // post returns a callback id, and the page's answer for it is read after the cancel click
        // and idling: isCancel true, isOk false, dialog dismissed.
        String cbid = p.post(host, "alert", new JSONObject("{title:'T',content:'C',labelOk:'OK',labelCancel:'No'}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("C", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.alert_cancel).performClick();
        EmopPage.idle();
        JSONObject answer = EmopPage.answer(host, cbid).getJSONObject("args");
        assertTrue(answer.getBoolean("isCancel"));
        assertFalse(answer.getBoolean("isOk"));
        assertFalse(dialog.isShowing());

        assertEquals("ok", p.call(host, "toast", new JSONObject("{content:'saved'}")).getJSONObject("args").getString("status"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // setDisplaySecure adds or clears FLAG_SECURE on the activity window.
        p.call(host, "setDisplaySecure", new JSONObject("{secure:true}"));
        assertNotEquals(0, p.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        p.call(host, "setDisplaySecure", new JSONObject("{secure:false}"));
        assertEquals(0, p.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // pageSetAppBar updates the title in the activity's own app bar.
        p.call(host, "pageSetAppBar", new JSONObject("{title:'Orders'}"));
        assertEquals("Orders", ((TextView) p.activity.findViewById(oblelia.com.uniplugin_module.R.id.nav_title)).getText().toString());

        // launchUrl starts an activity with the URL as data; once checkActivities makes unresolved
        // intents fail, an unknown scheme gives status failed with APP_NOT_FOUND.
        assertEquals("ok", p.call(host, "launchUrl", new JSONObject("{url:'https://example.com/x'}")).getJSONObject("args").getString("status"));
        assertEquals(Uri.parse("https://example.com/x"), shadowOf(p.activity).getNextStartedActivity().getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JSONObject notFound = p.call(host, "launchUrl", new JSONObject("{url:'nowhere://x'}")).getJSONObject("args");
        assertEquals("failed", notFound.getString("status"));
        assertEquals("APP_NOT_FOUND", notFound.getString("errorCode"));

        // A non-object argument gives error code ne_Unknown, missing args give invalid args, and
        // an unknown function makes post throw with ne_FuncNotFound.
        assertEquals("ne_Unknown", p.call(host, "windowPostMessage", 42).getJSONObject("error").getString("code"));
        JSONObject invalid = p.call(host, "launchUrl", null).getJSONObject("error");
        assertEquals("invalid args", invalid.getString("message"));
        try {
            p.post(host, "noSuchFunc", null);
            fail();
        } catch (NativeError.NativeErrorException e) {
            assertEquals("ne_FuncNotFound", e.code);
        }
    }

    @Test
    public void navigation_appSchemesSchemeWatchAndUrlLoadCheck() throws Exception {
        // A tel link is handed to another activity; with unresolved intents failing, a mailto link
        // shows a toast but is still consumed; a plain https link is left to the WebView.
        assertTrue(navigate(host, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(p.activity).getNextStartedActivity().getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(navigate(host, "mailto:a@example.com"));
        assertEquals("没有安装邮件软件", ShadowToast.getTextOfLatestToast());
        assertFalse(navigate(host, "https://example.com/next"));

        // Backslashes are doubled twice: Java removes one level and the JSON parser another,
        // leaving one regex escape before each dot.
        WebWindow w = create("{urlLoadCheck:{include:['https://pay\\\\.example\\\\.com/.*'],exclude:['.*/free.*']}}");
        // Without a scheme watch, a non-web scheme is consumed and reported to the host as a
        // scheme-open event with the window id and URL.
        assertTrue(navigate(w, "weixin://pay"));
        EmopPage.idle();
        JSONObject open = lastEvent(host);
        assertEquals("scheme-open", open.getString("event"));
        assertEquals(w.getWindowId(), open.getString("webViewId"));
        assertEquals("weixin://pay", open.getString("launchUrl"));

        // Once a watch is set, excluded and unlisted schemes are no longer consumed, and only the
        // listed scheme is.
        p.call(host, "windowSetSchemeWatch", new JSONObject("{webViewId:'" + w.getWindowId() + "',schemeWatch:{schemes:['weixin'],exclude:['alipays']}}"));
        assertFalse(navigate(w, "alipays://pay"));
        assertFalse(navigate(w, "other://pay"));
        assertTrue(navigate(w, "weixin://pay"));

        // Exclude beats include, so the free path loads; a URL outside include loads too; a
        // matching one is held and reported to the host as url-load-check.
        assertFalse(navigate(w, "https://pay.example.com/free/1"));
        assertFalse(navigate(w, "https://example.com/order"));
        assertTrue(navigate(w, "https://pay.example.com/order"));
        EmopPage.idle();
        JSONObject check = lastEvent(host);
        assertEquals("url-load-check", check.getString("event"));
        assertEquals("https://pay.example.com/order", check.getString("url"));
        assertEquals("window not found", p.call(host, "windowSetSchemeWatch",
                new JSONObject("{webViewId:'nope',schemeWatch:{}}")).getJSONObject("error").getString("message"));
    }

    // Minimal chooser parameters for multi-select of one MIME type; createIntent returns a
    // GET_CONTENT intent for that type.
    private static WebChromeClient.FileChooserParams params(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }

    @Test
    public void fileChooserAndGeolocation_answerThePage() {
        WebView web = host.getWebView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ShadowActivity screen = shadowOf(p.activity);
        Uri[][] picked = new Uri[1][];

        // Returning true means the container owns the callback; it launches GET_CONTENT with
        // multiple selection allowed, and a single data URI in the result comes back as a
        // one-element array.
        assertTrue(chrome.onShowFileChooser(web, uris -> picked[0] = uris, params("application/pdf")));
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertTrue(chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/a.pdf")));
        assertArrayEquals(new Uri[] {Uri.parse("content://docs/a.pdf")}, picked[0]);

        String[] granted = new String[1];
        // The prompt is answered after idling with the origin, allow true and retain true, joined
        // here into one string for the check.
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> granted[0] = origin + allow + retain);
        EmopPage.idle();
        assertEquals("https://example.comtruetrue", granted[0]);
    }
}
