/*
 * Drives SimplePromises through a recording callback that writes 'ok <result>' or 'error
 * <exception class>' into seen, so each test compares the exact sequence of outcomes. One test
 * attaches the callback first and then completes the promise twice; the other completes first and
 * attaches the callback afterwards.
 */
package com.unionpay.emopsdk.emop.future;

import static org.junit.Assert.*;

import com.unionpay.emopsdk.emop.promise.Promise;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Promise completion: once, whether the callback comes before or after the result. */
public class SimplePromiseTest {
    private final List<String> seen = new ArrayList<>();

    private SimplePromises.Callback<String> record() {
        return new SimplePromises.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                seen.add("ok " + result);
            }

            @Override
            public void onError(Exception e) {
                seen.add("error " + e.getClass().getSimpleName());
            }
        };
    }

    @Test
    public void callbackBeforeResult_getsTheFirstOutcomeOnly() {
        SimplePromises<String> p = SimplePromises.withCallback(record());
        p.resolve("a");
        p.reject(new IllegalStateException());
        // The later reject is ignored once the promise has resolved.
        assertEquals(List.of("ok a"), seen);
    }

    @Test
    public void callbackAfterResult_stillGetsIt() {
        SimplePromises<String> p = new SimplePromises<>();
        p.rejectNotImplemented();
        assertTrue(p.isDone());
        p.setCallback(record());
        ((SimplePromise<String>) SimplePromises.<String>succeeded("b")).setCallback(record());
        assertEquals(List.of("error PromiseException", "ok b"), seen);
        assertTrue(p.getException() instanceof Promise.PromiseException);
    }
}
