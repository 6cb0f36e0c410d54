/*
 * Binds one annotated method to its bridge and target and runs it for a parsed request. invoke
 * builds arguments from the request's positional args and creates an AsyncResult for any parameter
 * of that type, then calls the method by reflection. A synchronous value is returned to
 * postMessage. An AsyncResult is linked to an InvokerCallback, so its later success or error is
 * sent back through the bridge's sendResponse. Failures while building or invoking are reported
 * the same way.
 */
package com.unionpay.emopsdk.emop.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 1.它是一个反射器，给他参数，他反射一个方法体
 * 2.他提供了一个提前获取 注解json相关信息的方法
 */
public class MethodInvoker {

    private final boolean debug;
    private final Object target;
    private final JsBridge bridge;
    private final JsMethod annotation;
    private final Method method;

    public MethodInvoker(JsBridge bridge, Object target, JsMethod jsAnnotation, Method method) {
        this.bridge = bridge;
        this.debug =bridge.isDebug();
        this.target = target;
        this.annotation = jsAnnotation;
        this.method = method;
    }

    public static JsBridge getBridge(MethodInvoker invoker) {
        return invoker.bridge;
    }

     //建造参数
     private Object[] buildArgs(BridgeRequest request) throws Exception {

        Class[] paramTypes = method.getParameterTypes();
        int paramCount = paramTypes.length;
        Object[] resultArgs = new Object[paramCount];
        List<Object> argsInRequest = request.getArgs();
        // next counts only JSON args and skips AsyncResult parameters: for method(String,
        // AsyncResult, int) with args ["a", 3], the String gets "a", the AsyncResult is created
        // and the int gets 3.
        int next = 0;

        for (int i = 0; i < paramCount; i++) {

            // 参数中如果有AsyncResult则自动创建

            if (AsyncResult.class.isAssignableFrom(paramTypes[i])) {
                AsyncResult callback = new AsyncResult();
                // When a method declares several AsyncResult parameters, the request keeps only
                // the last, so only that one is wired to the reply.
                request.setCallback(callback);
                resultArgs[i] = callback;
            } else {
                // Missing trailing args are converted from null.
                Object arg = argsInRequest != null && argsInRequest.size() > next ? argsInRequest.get(next++) : null;
                resultArgs[i] = BridgeUtils.convertArg(arg, paramTypes[i]);
            }
        }
        return resultArgs;
    }

    /**
     * 方法的注解值
     */
    public JsMethod getAnnotation() {
        return annotation;
    }



    /**
     * 用于真正实现本地方法的反射执行。
     */
    @SuppressWarnings("unchecked")
    public Object invoke(CallContext context) {

        BridgeRequest request = context.getRequest();

        Object callRet = null;
        try {
            Object[] args = buildArgs(request);
            //如果有callback那么赋值callback 真正的invoker
            AsyncResult callback =request.getCallback();
            // Attached before the method runs; an async reply is then sent when the AsyncResult
            // settles, not from the return value.
            if (callback != null) {
                  callback.setCallback(new InvokerCallback(this, context));
            }
            callRet = method.invoke(target, args);
        } catch (Exception ex) {
            if(debug){
                ex.printStackTrace();
            }
            // Reflection wraps exceptions thrown by the method in InvocationTargetException, so
            // the cause is unwrapped first. toException still maps anything but
            // NativeErrorException to the unknown code. The error goes to the page, and invoke
            // returns null.
            getBridge(this).sendResponse(context, null, NativeError.toException(
                    ex instanceof InvocationTargetException && ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex));
        }

        return callRet;

    }

    /**
     * 把异步结果转交给 bridge 回调给js
     */
    public static class InvokerCallback implements AsyncResult.AsyncCallback<Object> {

        public final MethodInvoker invoker;
        public final CallContext context;

        @SuppressWarnings("unchecked")
        public InvokerCallback(MethodInvoker invoker, CallContext context) {
            this.invoker = invoker;
            this.context = context;
        }

        @Override
        public void onSuccess(Object o) {
            // Success and error replies go to the same callback id and differ only in the
            // response's error field.
            getBridge(invoker).sendResponse(context, o, null);
        }

        @Override
        public void onError(Exception e) {
            getBridge(invoker).sendResponse(context, null, e);
        }

    }


}
