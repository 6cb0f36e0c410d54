/*
 * Two-outcome callback: onSuccess receives the result and onError receives the exception.
 */
package com.unionpay.emopsdk.emop.platform;

public interface ResultCallback<T> {
    void onSuccess(T resultData);
    void onError(Exception e);
}
