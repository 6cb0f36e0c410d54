/*
 * Wraps SimplePromise as the asynchronous result a bridge method can take as a parameter: either
 * already settled through the private constructor, or pending with a callback attached through
 * fromPromise.
 */
package com.unionpay.emopsdk.emop.bridge;

import com.unionpay.emopsdk.emop.future.SimplePromise;
import com.unionpay.emopsdk.emop.promise.Promise;

/**
 * js 调用的异步结果，基于 SimplePromise
 */
public class AsyncResult<T> extends SimplePromise<T> {

    public AsyncResult(){

    }

    private AsyncResult(T result, Exception error) {
        super(result, error);
    }

    public static <R> AsyncResult<R> resolved(R result) {
        return new AsyncResult<R>(result, null);
    }
    public static <T> AsyncResult<T> fromPromise(Promise.PromiseCallback<T> callback){
        AsyncResult<T> result = new AsyncResult<>();
        result.setCallback(callback);
        return result;
    }


    /**
     * Ignores its type parameter R and returns a result already settled with a null value and no
     * error.
     */
    public static <R> AsyncResult<Void> emptyResult() {
        return new AsyncResult<Void>(null, null);
    }


    public interface AsyncCallback<T> extends Promise.PromiseCallback<T> {

    }
}
