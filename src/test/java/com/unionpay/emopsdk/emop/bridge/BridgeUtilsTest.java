/*
 * Checks that BridgeUtils maps bridge models to and from JSON, and that a JsBridge subclass sends
 * page calls to its annotated methods. The mapping tests parse lenient JSON text into config,
 * request and message models. They then write status, error, dialog and response objects and read
 * them back with JSONObject. The last test calls postMessage on a bridge whose host only records
 * scripts into the shared static list. It then idles the main looper so that work posted to it,
 * such as the error answer, has run before the recorded script is read.
 */
package com.unionpay.emopsdk.emop.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.unionpay.emopsdk.emop.bridge.message.DialogMessages.DialogResult;
import com.unionpay.emopsdk.emop.bridge.message.ToastMessage;
import com.unionpay.emopsdk.emop.bridge.message.WebViewIdsMessage;
import com.unionpay.emopsdk.emop.json.TypeInfo;
import com.unionpay.emopsdk.emop.json.adapters.EnumAdapter;
import com.unionpay.emopsdk.emop.model.Picker;
import com.unionpay.emopsdk.emop.model.StatusCode;
import com.unionpay.emopsdk.emop.model.StatusResult;
import com.unionpay.emopsdk.emop.promise.Promise;
import com.unionpay.emopsdk.emop.webmodel.ErrorModels;
import com.unionpay.emopsdk.emop.webmodel.WebViewConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** JSON mapping of the bridge models, both ways. */
@RunWith(RobolectricTestRunner.class)
public class BridgeUtilsTest {

    @Test
    public void fromJson_fillsNestedModelsAndLeavesAbsentFlagsToDefaults() {
        // The input uses unquoted keys and single-quoted strings, so fromJson must accept this
        // lenient form; allowHistoryPop is set to false and closeable is left out.
        WebViewConfig c = BridgeUtils.fromJson("{width:'80%',allowHistoryPop:false,appBar:{title:'T',quickClose:true},"
                + "urlSource:{url:'https://a',headers:{'X-A':'1'}},schemeWatch:{schemes:['weixin']},"
                + "urlLoadCheck:{include:['https://b.*']}}", WebViewConfig.class);
        assertEquals("80%", c.width);
        assertEquals("T", c.appBar.title);
        assertTrue(c.appBar.quickClose);
        assertEquals("https://a", c.urlSource.url);
        assertEquals("1", c.urlSource.headers.get("X-A"));
        assertEquals(Collections.singletonList("weixin"), c.schemeWatch.schemes);
        assertEquals("https://b.*", c.urlLoadCheck.include.get(0));
        // exclude is absent from the input and stays null rather than becoming an empty list.
        assertNull(c.urlLoadCheck.exclude);
        assertFalse(c.getAllowHistoryPop());
        // closeable never appears in the input, so true here is the getter's default.
        assertTrue(c.getCloseable());

        // The cbid key fills the callback id; each args entry stays raw until convertArg turns it
        // into the parameter's type.
        BridgeRequest r = BridgeUtils.fromJson("{cbid:'c1',funcName:'toast',args:[{content:'x'}]}", BridgeRequest.class);
        assertEquals("c1", r.getCallbackId());
        assertEquals("toast", r.getFuncName());
        ToastMessage t = (ToastMessage) BridgeUtils.convertArg(r.getArgs().get(0), ToastMessage.class);
        assertEquals("x", t.content);
        // No duration was given, so the short Toast code is the default; the next line shows
        // 'long' mapping to the long code.
        assertEquals(Toast.LENGTH_SHORT, t.getDurationCode());
        assertEquals(Toast.LENGTH_LONG, BridgeUtils.fromJson("{duration:'long'}", ToastMessage.class).getDurationCode());
        assertArrayEquals(new String[] {"a", "b"}, BridgeUtils.fromJson("{webViewIds:['a','b']}", WebViewIdsMessage.class).webViewIds);
        // A JSON string argument is converted to a number when the target is int, and the result
        // compares equal to a boxed 5.
        assertEquals(5, BridgeUtils.convertArg("5", int.class));
    }

    @Test
    public void toJson_writesEnumValuesAndTheResponseEnvelope() throws Exception {
        // The status enum is written in lower case, while the error code below keeps its constant
        // name.
        assertEquals("{\"status\":\"canceled\"}", BridgeUtils.toJson(StatusResult.status(StatusCode.CANCELED)));
        ErrorModels.ErrorResult e = new ErrorModels.ErrorResult();
        e.status = StatusCode.FAILED;
        e.errorCode = ErrorModels.ErrorCode.APP_NOT_FOUND;
        JSONObject err = new JSONObject(BridgeUtils.toJson(e));
        assertEquals("failed", err.getString("status"));
        assertEquals("APP_NOT_FOUND", err.getString("errorCode"));
        JSONObject ok = new JSONObject(BridgeUtils.toJson(DialogResult.ofOk()));
        assertTrue(ok.getBoolean("isOk"));
        assertFalse(ok.getBoolean("isCancel"));

        // With no result and no error, the envelope still carries args as an empty object rather
        // than leaving it out.
        JSONObject none = new JSONObject(BridgeUtils.toJson(new JsBridge.BridgeResponse(null, null)));
        assertEquals(0, none.getJSONObject("args").length());
        JSONObject failed = new JSONObject(BridgeUtils.toJson(new JsBridge.BridgeResponse(null,
                NativeError.fromThrowable(new Promise.PromiseException()))));
        // A PromiseException maps to the not-implemented code; the other throwable tried here maps
        // to the unknown code.
        assertEquals("ne_FuncNotImplemented", failed.getJSONObject("error").getString("code"));
        assertEquals("ne_Unknown", NativeError.fromThrowable(new IllegalStateException()).code);
        // A space becomes %20 and a plus becomes %2B, unlike form encoding, which writes a space
        // as a plus.
        assertEquals("a%20b%2Bc", BridgeUtils.urlEncode("a b+c", ""));
    }

    /**
     * toString differs from the constant name, so the round trip below passes only if the adapter
     * reads back exactly what it writes.
     */
    enum Side { LEFT; @Override public String toString() { return "left"; } }

    @Test
    public void models_readNullItemsWritePrimitiveArraysRoundTripEnumsAndSerialize() throws Exception {
        // A JSON null item becomes a null element of the boxed array.
        assertArrayEquals(new Integer[] {1, null}, BridgeUtils.fromJson("[1,null]", Integer[].class));
        assertEquals("[1,2]", BridgeUtils.toJson(new int[] {1, 2}));
        EnumAdapter enums = new EnumAdapter();
        assertSame(Side.LEFT, enums.deserialize(null, TypeInfo.of(Side.class, enums.serialize(null, Side.LEFT))));
        Picker.PickFileResult picked = new Picker.PickFileResult();
        picked.files = new Picker.File[] {Picker.File.create(Uri.parse("content://docs/a.pdf"))};
        // writeObject throws if the result or its File entries are not serializable, and that
        // fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(picked);
    }

    /**
     * Shared by every Calls instance: the host adds each script the bridge evaluates.
     */
    private static final List<String> scripts = new ArrayList<>();

    /**
     * A bridge whose web view host records scripts and ignores interface registration; its two
     * JsMethod members give one call that returns a value and one that throws a bridge error.
     */
    public static class Calls extends JsBridge {
        public Calls() {
            super(new WebViewHost() {
                public void evaluateJavascript(String script, ValueCallback<String> callback) { scripts.add(script); }
                public void addJavascriptInterface(Object object, String name) { }
            }, "n", "cb", "e");
        }

        @JsMethod(name = "join")
        public String join(ToastMessage a, ToastMessage b, Long n) { return a.content + b.content + n; }

        @JsMethod(name = "fail")
        public void fail() { throw NativeError.funcArgsError.toThrowable(); }
    }

    @Test
    public void bridgeCall_givesEachParameterItsArgumentAndKeepsTheMethodsError() throws Exception {
        Calls bridge = new Calls();
        // postMessage hands back the method's return value, and the missing third argument arrives
        // as null.
        assertEquals("abnull", bridge.postMessage("{funcName:'join',args:[{content:'a'},{content:'b'}]}"));
        assertEquals(7, BridgeUtils.convertArg("7", Integer.class));
        // With a cbid, the thrown error is answered through a script. Idling the looper lets that
        // answer run before the recorded script is URL-decoded and checked for the method's own
        // error code rather than a generic one.
        bridge.postMessage("{cbid:'c1',funcName:'fail'}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(URLDecoder.decode(scripts.get(0), "UTF-8").contains("ne_FuncArgsError"));
    }
}
