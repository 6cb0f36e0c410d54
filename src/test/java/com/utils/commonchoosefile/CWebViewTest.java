/*
 * Exercises the CWebView component inside a Robolectric activity. setUp builds it under a
 * FrameLayout, with a page instance whose fireEvent records 'ref type params' strings into events,
 * and takes its host WebView. The tests call the component's page-facing and JS methods directly
 * and drive the WebViewClient and WebChromeClient it installed. They read the outcome from events,
 * answers, the ShadowWebView, the shadow activity's started intents, or toasts. Work the component
 * posts to the main looper only shows up after the looper is idled, which lastEvent and several
 * tests do before asserting.
 */
package com.utils.commonchoosefile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CWebViewTest {
    private Activity activity;
    private FrameLayout parent;
    private CWebView component;
    private WebView web;
    private final List<String> events = new ArrayList<>();
    /**
     * Collects the values the component hands to callbacks passed as answers::add, in call order.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        UniSDKInstance page = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                events.add(ref + " " + type + " " + params);
            }
        };
        // w1 is the ref that prefixes every recorded event.
        component = new CWebView(page, new AbsVContainer(parent), new AbsComponentData("w1"));
        component.createView();
        web = component.getHostView();
    }

    /**
     * Idles the main looper so posted work has fired, then returns the newest event; it fails with
     * an index error if no event was fired.
     */
    private String lastEvent() {
        shadowOf(Looper.getMainLooper()).idle();
        return events.get(events.size() - 1);
    }

    @Test
    public void hostView_isConfiguredWebViewWithPageInterface() {
        assertSame(web, parent.getChildAt(0));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertFalse(web.getSettings().supportMultipleWindows());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // The component itself is registered as the page's JavaScript interface under this name.
        assertSame(component, shadowOf(web).getJavascriptInterface("szkd_android"));
    }

    @Test
    public void pageCalls_fireTheirEvents() {
        component.postMessage("hello");
        assertEquals("w1 receivedjs-msg {detail={message=hello}}", lastEvent());
        component.getOtherScanTheCode("{}");
        // With an empty JSON object as the argument, the message carries fixed text instead of
        // anything taken from the argument.
        assertEquals("w1 receivedjs-msg {detail={message=扫码}}", lastEvent());
        component.getData("{\"callback\":\"app.onLogin\",\"data\":\"u1\"}");
        // The pattern accepts either key order, since the test does not fix the order of the
        // detail map.
        assertTrue(lastEvent().matches("w1 login-msg \\{detail=\\{(callbackName=app.onLogin, data=u1|data=u1, callbackName=app.onLogin)}}"));
        component.ctripLogin("{\"callback\":\"cb2\"}");
        assertEquals("w1 ctrip-login {detail={callbackName=cb2}}", lastEvent());
        component.goThirdApp("{\"callback\":\"cb3\"}");
        assertEquals("w1 third-login {detail={callbackName=cb3}}", lastEvent());
        // goHome is static, yet the event is expected under w1's ref.
        CWebView.goHome();
        assertEquals("w1 go-home {detail={}}", lastEvent());
    }

    @Test
    public void pageCalls_withBadJson_fireNothing() {
        // Input that is not JSON, or that lacks the callback field, must neither fire an event nor
        // evaluate a script.
        component.getData("not json");
        component.ctripLogin("{}");
        component.goThirdApp("{\"data\":1}");
        component.getVerifyResult("{\"data\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void getVerifyResult_callsPagesNamedCallbackWithData() {
        component.getVerifyResult("{\"data\":\"ok'1\",\"callback\":\"captcha.done\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The callback name and the data are passed as double-quoted arguments, and the single
        // quote in the data is kept as is.
        assertTrue(js, js.endsWith("(\"captcha.done\",\"ok'1\")"));
    }

    @Test
    public void openEmopPage_opensContainerCarryingPageData() {
        component.openEmopPage("{\"data\":\"car-42\",\"callback\":\"cb\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmopWebActivity.class.getName(), started.getComponent().getClassName());
        // The page's data travels to the container activity as the AUTH_DATA extra.
        assertEquals("car-42", started.getStringExtra("AUTH_DATA"));
    }

    @Test
    public void jsMethods_actOnWebViewAndAnswer() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t");
        component.loadURL("http://127.0.0.1/a", headers);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/a", shadow.getLastLoadedUrl());
        assertEquals(headers, shadow.getLastAdditionalHttpHeaders());
        shadow.pushEntryToHistory("http://127.0.0.1/a");
        shadow.pushEntryToHistory("http://127.0.0.1/b");
        component.goBack();
        component.goForward();
        component.reload();
        // The shadow counts each navigation call, so a count of one shows the component forwarded
        // each call exactly once.
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        component.clearCache(true);
        assertTrue(shadow.didClearCacheIncludeDiskFiles());

        component.canGoBack(answers::add);
        component.getUrl(answers::add);
        component.backForwardList(answers::add);
        // Answers arrive in call order: canGoBack, then the current URL, then the back-forward
        // list map.
        assertEquals(true, answers.get(0));
        assertEquals("http://127.0.0.1/b", answers.get(1));
        Map<?, ?> list = (Map<?, ?>) answers.get(2);
        assertEquals(2, list.get("currentIndex"));
        assertEquals(2, ((List<?>) list.get("items")).size());

        component.evalJS("1+1", answers::add);
        assertEquals("1+1", shadow.getLastEvaluatedJavascript());
        // The shadow does not run scripts, so the test invokes the stored callback with '2' to
        // deliver a result.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals("2", answers.get(3));
    }

    @Test
    public void hostProps_loadsAndPageRequests_reachWebViewAndPage() {
        component.setUserAgent("ua/1");
        assertEquals("ua/1", web.getSettings().getUserAgentString());
        component.loadHTML("<p>x</p>");
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(web).getLastLoadDataWithBaseURL();
        // loadHTML loads the markup with no base URL, as text/html in utf-8.
        assertNull(html.baseUrl);
        assertEquals("<p>x</p> text/html utf-8", html.data + " " + html.mimeType + " " + html.encoding);
        component.loadFile("/sdcard/a.html");
        assertEquals("file:///sdcard/a.html", shadowOf(web).getLastLoadedUrl());
        component.loadFile("file:///sdcard/b.html");
        assertEquals("file:///sdcard/b.html", shadowOf(web).getLastLoadedUrl());

        component.closeWebView();
        assertEquals("w1 close-webview {detail={}}", lastEvent());
        // The download listener's arguments end up in the downloadStart detail, here the URL and a
        // content length of 5.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/f.zip", "ua", "attachment", "application/zip", 5L);
        assertTrue(lastEvent().startsWith("w1 downloadStart {detail={"));
        assertTrue(lastEvent().contains("url=http://127.0.0.1/f.zip"));
        assertTrue(lastEvent().contains("contentLength=5"));
    }

    @Test
    public void setCookie_setsItOrNamesTheEmptyField() {
        Map<String, String> cookie = new HashMap<>();
        cookie.put("name", "sid");
        component.setCookie(cookie, answers::add);
        cookie.put("value", "v1");
        component.setCookie(cookie, answers::add);
        cookie.put("domain", "127.0.0.1");
        cookie.put("path", "/app");
        component.setCookie(cookie, answers::add);
        // The checks run field by field. With only name set, the value is reported empty; with
        // name and value set, the domain is reported; with all four fields, the callback gets an
        // empty string.
        assertEquals(List.of("cookie.value 为空", "cookie.domain 为空", ""), answers);
        // The cookie is stored for the domain and path given, so it reads back at that URL.
        assertEquals("sid=v1", CookieManager.getInstance().getCookie("http://127.0.0.1/app"));

        component.removeCookie(new HashMap<>(), answers::add);
        // Removing with no fields reports the empty name, as the fourth answer.
        assertEquals("cookie.name 为空", answers.get(3));
    }

    @Test
    public void pageLoadAndChromeChanges_fireEvents() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://127.0.0.1/", null);
        assertEquals("w1 pageStarted {detail={url=http://127.0.0.1/}}", lastEvent());
        client.onPageFinished(web, "http://127.0.0.1/");
        assertEquals("w1 pageFinished {detail={url=http://127.0.0.1/}}", lastEvent());
        client.onReceivedError(web, -2, "host lookup", "http://127.0.0.1/x");
        assertTrue(lastEvent().startsWith("w1 receivedError {detail={"));
        assertTrue(lastEvent().contains("request={url=http://127.0.0.1/x}"));
        client.onScaleChanged(web, 1f, 2f);
        // The scale event carries the new scale, 2 here, as a float.
        assertTrue(lastEvent().contains("newScale=2.0"));

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 50);
        // Progress arrives as a percentage and is sent as a fraction: 50 becomes 0.5.
        assertEquals("w1 progressChanged {detail={progress=0.5}}", lastEvent());
        chrome.onReceivedTitle(web, "T");
        assertEquals("w1 receivedTitle {detail={title=T}}", lastEvent());
        chrome.onReceivedIcon(web, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The favicon bitmap is sent as a base64 PNG data URI.
        assertTrue(lastEvent().startsWith("w1 receivedFavicon {detail={favicon=data:image/png;base64,"));
    }

    @Test
    public void fileChooser_returnsPickedUrisThroughActivityResult() {
        List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = picked::add;
        // Held in an array so the params below read the current accept types on each call, which
        // lets the test swap them later.
        String[][] types = {{"image/*", "application/pdf"}};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params));
        // The chooser is started for a result with request code 1 and wraps the pick intent in
        // EXTRA_INTENT.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The pick intent asks for any type and lists the accepted MIME types in a separate extra.
        assertEquals("*/*", pick.getType());
        assertArrayEquals(types[0], pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // A result with request code 1 routes the chosen URI back to the callback that was given
        // to onShowFileChooser.
        component.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertEquals("content://docs/1", picked.get(0)[0].toString());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params);
        component.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers the callback with null.
        assertNull(picked.get(1));

        // With a single empty accept type, the pick intent still asks for any type.
        types[0] = new String[]{""};
        // Drains the chooser started by the previous call, so the next read returns the one
        // started below.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", pick.getType());
    }

    @Test
    public void pagePermissionRequest_getsOnlyWhatTheAppHolds() {
        // The app holds only the camera permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> answered = new ArrayList<>();
        String[][] asked = {{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://127.0.0.1/"); }
            public String[] getResources() { return asked[0]; }
            public void grant(String[] resources) { answered.add(String.join(",", resources)); }
            public void deny() { answered.add("denied"); }
        };
        shadowOf(web).getWebChromeClient().onPermissionRequest(request);
        asked[0] = new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        shadowOf(web).getWebChromeClient().onPermissionRequest(request);
        // Of video and audio capture, only video is granted, matching the held camera permission;
        // an audio-only request is denied.
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE, "denied"), answered);
    }

    @Test
    public void nonWebLinks_openMatchingAppOrToast() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https load stays in the web view, while the non-web links below are taken over.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/scan"));
        // With no app for the scheme, a toast is shown and no activity starts.
        assertEquals("未安装应用，请安装后重试。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a test activity that handles tel: links, so the link now resolves and is
        // started with its URI.
        ComponentName dialer = new ComponentName("dialer.test", "dialer.test.Call");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("tel");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onActivityDestroy_tearsWebViewDown() {
        // Afterwards the view is detached from its parent and destroyed, the interface is gone,
        // and about:blank is the last URL loaded.
        component.onActivityDestroy();
        assertEquals(0, parent.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(shadowOf(web).getJavascriptInterface("szkd_android"));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }
}
