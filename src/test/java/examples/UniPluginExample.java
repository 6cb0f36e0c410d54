/*
 * Plays the uni-app runtime for one page: it runs the app proxy hook and creates a UniSDKInstance
 * whose fireEvent prints. It then calls each FileModule method, each CardModule method and each
 * CWebView method once. Every callback prints its method name and data. After each group, started
 * lists the intents the activity launched. Log output goes to standard out, so the whole run is
 * read from the console rather than asserted.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.utils.commonchoosefile.CWebView;
import com.utils.commonchoosefile.DefaultAppProxy;
import com.utils.commonchoosefile.FileModule;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.CardModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Does the uni-app runtime's part: app hook, modules and component on one page, each method called once. */
@RunWith(RobolectricTestRunner.class)
public class UniPluginExample {

    /**
     * Callback that labels its data with the method name, so the interleaved output can be traced
     * back.
     */
    private static UniJSCallback print(String method) {
        return data -> System.out.println(method + " callback -> " + data);
    }

    /**
     * Idles the main looper first so posted starts are recorded, then drains the shadow's started
     * intents. Inserting each at the front reverses the order the shadow hands them out.
     */
    private static void started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        started.forEach(i -> System.out.println("  started " + i.toUri(0)));
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage
        // The app hook runs before any module, as the runtime would do at application start.
        new DefaultAppProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding fireEvent prints the events the component sends to the page.
        UniSDKInstance page = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> params) {
                System.out.println("event " + ref + " " + type + " " + params);
            }
        };

        FileModule files = new FileModule();
        files.setUniSDKInstance(page);
        // The request names pdf and ofd, yet the result handed to onActivityResult is an .xml
        // file, so what is printed shows how the result path treats a file outside the requested
        // types.
        files.chooseFile(JSON.parseObject("{\"fileTypes\":[\"pdf\",\"ofd\"]}"), print("chooseFile"));
        started(activity);
        File picked = new File(activity.getCacheDir(), "invoice.xml");
        Files.write(picked.toPath(), "<invoice/>".getBytes());
        files.onActivityResult(FileModule.REQUEST_CHOOSE_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        files.openGpsSettings(JSON.parseObject("{}"), print("openGpsSettings"));
        files.getCurrentApp(JSON.parseObject("{\"url\":\"https://m.example.test/a1b2?toLink=pages/home\"}"), print("getCurrentApp"));
        files.openYQP(JSON.parseObject("{\"ticket\":\"t1\",\"certNO\":\"c1\",\"platformId\":\"p1\"}"), print("openYQP"));
        files.logout(JSON.parseObject("{}"), print("logout"));
        started(activity);

        CardModule cards = new CardModule();
        cards.setUniSDKInstance(page);
        cards.getInvoiceList(JSON.parseObject("{}"), print("getInvoiceList"));
        cards.getWxMiniProgram(JSON.parseObject("{\"path\":\"pages/index\"}"), print("getWxMiniProgram"));
        cards.getApliayInvoice(JSON.parseObject("{}"), print("getApliayInvoice"));
        started(activity);

        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The component sits in an AbsVContainer around the content root with id webview1;
        // createView must run before getHostView returns a view.
        CWebView web = new CWebView(page, new AbsVContainer(root), new AbsComponentData("webview1"));
        web.createView();
        WebView view = web.getHostView();
        System.out.println("host view " + view.getClass().getSimpleName() + " js=" + view.getSettings().getJavaScriptEnabled());
        web.loadURL("http://127.0.0.1/index.html");
        web.getUrl(print("getUrl"));
        web.canGoBack(print("canGoBack"));
        Map<String, String> cookie = new HashMap<>();
        cookie.put("name", "sid");
        cookie.put("value", "v1");
        cookie.put("domain", "127.0.0.1");
        // The cookie map gives name, value and domain; removeCookie gets an empty map.
        web.setCookie(cookie, print("setCookie"));
        web.removeCookie(new HashMap<>(), print("removeCookie"));
        web.postMessage("{\"hello\":\"page\"}");
        web.getData("{\"callback\":\"onLogin\",\"data\":\"u1\"}");
        started(activity);
        // Printing the root's child count after onActivityDestroy shows whether the view was taken
        // out of its parent.
        web.onActivityDestroy();
        System.out.println("destroyed, parent children=" + root.getChildCount());
    }
}
