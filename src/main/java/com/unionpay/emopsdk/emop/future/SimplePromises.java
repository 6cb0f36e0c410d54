/*
 * Factory helpers over SimplePromise. One creates a pending promise that already has its callback
 * attached; the others create promises completed at construction, whose callback fires as soon as
 * setCallback is called.
 */
package com.unionpay.emopsdk.emop.future;

import com.unionpay.emopsdk.emop.promise.Promise;

public class SimplePromises<T> extends SimplePromise<T> {
    public SimplePromises() {
    }

    public SimplePromises(T value, Exception exception) {
        super(value, exception);
    }

    /**
     * The callback is attached before any result exists, so it fires as soon as resolve or reject
     * is called.
     */
    public static <T> SimplePromises<T> withCallback(Callback<T> callback) {
        SimplePromises<T> promises = new SimplePromises<>();
        promises.setCallback(callback);
        return promises;
    }

    public static <R> Promise<R> failed(Exception exception) {
        return new SimplePromises<>(null, exception);
    }

    public static <R> Promise<R> succeeded(R result) {
        return new SimplePromises<>(result, null);
    }

    public static <R> Promise<Void> succeedVoid() {
        return new SimplePromises<>(null, null);
    }

    /**
     * Narrows PromiseCallback so that withCallback can take a callback of this type.
     */
    public interface Callback<T> extends Promise.PromiseCallback<T> {

    }
}
