/*
 * Exposes itself to a WebView as a JavaScript interface and routes each posted JSON message to a
 * JsMethod-annotated method. The constructor registers the interface with the host and indexes
 * annotated methods by name into MethodInvoker objects. postMessage parses the request and looks
 * up the invoker. It then either lets a BridgeInterceptor subclass take over or invokes the method
 * by reflection, returning any synchronous result directly. Asynchronous results and errors go
 * back through sendResponse, which serialises a BridgeResponse and, on the main thread, evaluates
 * a javascript: call to callbackFunction with the URL-encoded callback id and payload.
 */
package com.unionpay.emopsdk.emop.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class JsBridge {

    private static final String TAG = "BridgeModule";

    //接口名称
    private final String interfaceName;

    //结果调用名称
    private final String callbackFunction;
    private final String endpointName;
    private final boolean debug=false;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread the
     * JavaScript interface call arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final WebViewHost host;
    /**
     * Filled once at the end of construction and then read from postMessage calls.
     */
    private final ConcurrentHashMap<String, MethodInvoker> invokers = new ConcurrentHashMap<String, MethodInvoker>();
    private final List<CallListener> listeners =new ArrayList<>();

    /**
     * interfaceName 注入js的接口名称
     * callbackFunction 回调结果时调用的js函数名
     */
    public JsBridge(WebViewHost host, String interfaceName, String callbackFunction, String endpointName) {

        this.host = host;
        this.interfaceName = interfaceName;
        this.callbackFunction = callbackFunction;
        this.endpointName = endpointName;

        host.addJavascriptInterface(JsBridge.this, this.interfaceName);

        // getDeclaredMethods on the runtime class sees only methods declared by that exact class,
        // so annotated methods of an intermediate superclass are not registered. Each JsMethod
        // name must be unique, or construction fails.
        Method[] methods = getClass().getDeclaredMethods();
        // Collected in a local map first, so the shared map is filled only after the duplicate
        // check passes for every method.
        final HashMap<String, MethodInvoker> invokerMaps = new HashMap<String, MethodInvoker>();

        for (Method m : methods) {
            JsMethod jsMethod = m.getAnnotation(JsMethod.class);
            if (jsMethod != null) {
                if (invokerMaps.containsKey(jsMethod.name())) {
                    throw new RuntimeException("JavaScript method do not support overload");
                }
                // Every invoker targets this bridge instance itself.
                MethodInvoker invoker = new MethodInvoker(this, this, jsMethod, m);
                invokerMaps.put(jsMethod.name(), invoker);
            }
        }

        invokers.putAll(invokerMaps);
    }

    public Object getBridge() {
        return this;
    }


    //内部构建js被执行段的一个字符串内容
    private String buildJsCall(String callbackFun, String responseId, String response) {
        // With callbackFun "cb", id "7" and response "{}", this yields
        // javascript:cb("7","%7B%7D"). Both values are percent-encoded, so quotes inside the JSON
        // cannot end the string literals.
        return "javascript:" + callbackFun + "(\"" +
                BridgeUtils.urlEncode(responseId, "") + "\",\"" +
                BridgeUtils.urlEncode(response, "") + "\")";
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void addListener(CallListener callListener) {
        this.listeners.add(callListener);
    }

    /**
     * Both branches reply to the request's callback id. On success fromThrowable(null) gives a
     * null error and the result is sent as args. On failure args becomes an empty map and the
     * error carries the mapped code.
     */
    public void sendResponse(CallContext context, Object callRet, Exception callExcep) {
        //这里会判断是否拦截
        if (shouldIntercept(context)) {
            BridgeResponse response = new BridgeResponse(NativeError.fromThrowable(new SecurityException()));
            sendCallback(context.getRequest().getCallbackId(), response);
        } else {

            BridgeResponse response = new BridgeResponse(callRet, NativeError.fromThrowable(callExcep));
            sendCallback(context.getRequest().getCallbackId(), response);
        }

    }

    //是否需要拦截
    private boolean shouldIntercept(CallContext callContext) {
        return false;
    }


    /**
     * Defers evaluateJs to the main thread; evaluateJs then posts once more, so the script runs
     * two handler turns later.
     */
    public void postEvaluate(final String callbackId, final String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJsOn(JsBridge.this, callbackId, response);
            }
        });
    }
    public static void evaluateJsOn(JsBridge bridge, String callbackId, String response) {
        bridge.evaluateJs(callbackId, response);
    }

    private void evaluateJs(String callbackId, String response) {

        String script;

        try {
            // Without a callback id there is no target for the reply, so it is only logged and
            // dropped.
            if (TextUtils.isEmpty(callbackId)) {
                if (LogUtil.isDebug()) {
                    LogUtil.logError(TAG, "invokeJsCallbackFun but callbackId is empty!!!");
                }
                return;
            }
            script = buildJsCall(this.callbackFunction, callbackId, response);
        } catch (Exception ex) {
            if (LogUtil.isDebug()) {
                LogUtil.logException(TAG, ex);
            }
            script = null;
        }

        if(TextUtils.isEmpty(script)) return;
        if (LogUtil.isDebug()) {
            LogUtil.logDebug(TAG,"start invoke:"+script);
        }
        // evaluateJavascript要求必须在主线程中执行

        final String finalScript = script;

        // Posting here makes evaluateJs callable from any thread; exceptions from the host are
        // only logged in debug mode and never rethrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    host.evaluateJavascript(finalScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(final String value) {
                            if (LogUtil.isDebug()) {
                                LogUtil.logDebug(TAG, "js func invoke receive:" + value);
                            }
                        }
                    });
                } catch (Exception ex) {
                    if (LogUtil.isDebug()) {
                        LogUtil.logException(TAG, ex);
                    }
                }
            }
        });
    }

    private void sendCallback(String callbackId, BridgeResponse response) {
        String jsonStr = BridgeUtils.toJson(response);
        evaluateJs(callbackId, jsonStr);
    }




    //内部对象
    public static class BridgeResponse {

        @JsonKey("args")
        public Object args;
        @JsonKey("error")
        public NativeError error;  //错误码

        /**
         * Used for rejected calls: args stays null, so only the error field is meaningful.
         */
        public BridgeResponse(NativeError error) {
            this.error = error;
        }

        public BridgeResponse(Object args, NativeError error) {
            // A null result is replaced by an empty map, so this constructor never leaves args
            // null; a void method's reply carries an empty object.
            this.args = args == null ? new HashMap<String,Object>() : args;
            this.error = error;
        }

    }


    public void removeListener(CallListener listener) {
        listeners.remove(listener);
    }


    public String getEndpointName() {
        return endpointName;
    }



    public boolean isDebug(){
        return false;
    }

    /**
     * 不支持函数重载
     * 支持同步返回和异步返回(AsyncResult)
     *
     * @param jsonRequest
     * @return
     */
    @JavascriptInterface
    public Object postMessage(String jsonRequest) throws Exception {
        //请求内容
        BridgeRequest request = null;
        try {
            // Parsing comes before any check; fromJson prints and swallows malformed JSON and
            // returns null.
            request = BridgeUtils.fromJson(jsonRequest, BridgeRequest.class);

            //去掉空格
            String invokerName = TextUtils.isEmpty(request.getFuncName()) ? "" : request.getFuncName().replace(" ","");
            request.setFuncName(invokerName);  //去掉空格
            // Lookup uses the name with all spaces removed, so "get Info" finds the invoker
            // registered as getInfo.
            final MethodInvoker invoker = invokers.get(invokerName);  //invoker中有注解信息

            if(jsonRequest==null){
                throw NativeError.funcArgsError.toThrowable();
            }

            if(TextUtils.isEmpty(request.getFuncName())){
                throw NativeError.funcNotFound.toThrowable();
            }

            if (invoker == null) {
                throw NativeError.funcNotFound.toThrowable();
            }



            CallContext context = new CallContext(request, invoker);

            if(isBlocked(context)){
                throw NativeError.toException(new SecurityException());
            }


            //可以自己接管自己处理
            if (this instanceof BridgeInterceptor && ((BridgeInterceptor) this).intercept(this,request,invoker,jsonRequest)) {
                // A true from intercept means the subclass handles the call and any reply itself,
                // and JavaScript receives null synchronously.
                return null;
            }

            //总是会用到反射
            return invoker.invoke(context);

        } catch (Exception ex) {
            if(isDebug()){
                ex.printStackTrace();
            }
            // Every failure leaves as NativeErrorException; anything that is not one already
            // becomes the unknown code with an empty message.
            throw NativeError.toException(ex);
        }
    }

    private boolean isBlocked(CallContext context) {
        return false;
    }


    /**
     * Stands in for the WebView, so the bridge needs only these two calls. addJavascriptInterface
     * is called once from the constructor and evaluateJavascript from the main-thread handler.
     */
    public interface WebViewHost {

        public void evaluateJavascript(String value, ValueCallback<String> callback);

        public void addJavascriptInterface(Object object, String name);

    }


}
