/*
 * A single-result promise that keeps the value or exception and sends it to one PromiseCallback.
 * resolve and reject store the outcome and call complete(), which marks the promise done and, if a
 * callback is set, calls onSuccess or onError and then clears it. If the outcome arrives first,
 * setCallback delivers the stored result at once. For example, resolve("a") with no callback
 * leaves done true and value "a", and a later setCallback(cb) calls cb.onSuccess("a").
 */
package com.unionpay.emopsdk.emop.future;

import com.unionpay.emopsdk.emop.promise.Promise;

public class SimplePromise<T> implements Promise<T> {
    private boolean done;
    private T value;
    private Exception exception;
    private Promise.PromiseCallback<T> callback;

    public SimplePromise() {
    }

    /**
     * A non-null exception always rejects; otherwise the promise resolves with value, even when
     * value is null.
     */
    public SimplePromise(T value, Exception exception) {
        if (exception == null) {
            resolve(value);
        } else {
            reject(exception);
        }
    }

    public void complete() {
        if (done) {
            return;
        }
        // The done check is repeated under the lock so that two racing callers cannot both
        // deliver.
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            if (callback != null) {
                try {
                    if (exception != null) {
                        callback.onError(exception);
                    } else {
                        callback.onSuccess(value);
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Clearing the callback also runs when the callback throws, and the exception
                    // still reaches the caller.
                    callback = null;
                }
            }
        }
    }

    /**
     * Being synchronized, the reentrant complete() runs under the same lock.
     */
    public void setCallback(Promise.PromiseCallback<T> callback) {
        synchronized (this) {
            this.callback = callback;
            if (done) {
                // Completed before the callback came: reopen so complete() hands the result on.
                done = false;
                complete();
            }
        }
    }

    public Exception getException() {
        return exception;
    }

    public T getValue() {
        return value;
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public void reject(Exception exception) {
        if (done) {
            return;
        }
        // A rejection clears any value, so getValue returns null once the promise is rejected.
        value = null;
        this.exception = exception;
        complete();
    }

    @Override
    public void rejectNotImplemented() {
        reject(new Promise.PromiseException());
    }

    @Override
    public void resolve(T value) {
        // Once done, further resolve or reject calls are ignored, and the first outcome stands.
        if (done) {
            return;
        }
        this.value = value;
        complete();
    }
}
