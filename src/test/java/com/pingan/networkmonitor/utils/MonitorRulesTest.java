/*
 * Pins the monitor's classification rules: which HTTP status codes count as a client failure, how
 * I/O exceptions become negative status codes plus an error message, and how URLs and Referer
 * headers are split into scheme, host, path and page id. Each test builds its inputs directly and
 * calls the top-level Kotlin helpers or the emitter singleton; the OkHttp calls are only created,
 * never executed.
 */
package com.pingan.networkmonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent;
import com.pingan.networkmonitor.core.EventEmitter;
import com.pingan.networkmonitor.core.OkHttpEventReceiverKt;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import javax.net.ssl.SSLHandshakeException;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {

    /**
     * Builds an event with only the status code set, so each failure check depends on that code
     * alone.
     */
    private static EpeckerNetworkMonitorDataEvent withStatus(int status) {
        EpeckerNetworkMonitorDataEvent e = new EpeckerNetworkMonitorDataEvent(null);
        e.setStatusCode(status);
        return e;
    }

    @Test
    public void onlyListedStatusesCountAsClientSuccess() {
        // Only these codes pass; other 2xx and 3xx codes such as 201, 204 and 303 still count as
        // failures, as do 0, 404, 500 and the negative error codes.
        for (int ok : new int[]{101, 200, 301, 302, 304, 310}) {
            assertFalse(String.valueOf(ok), OkHttpEventReceiverKt.isClientFailed(withStatus(ok)));
        }
        for (int failed : new int[]{0, 201, 204, 303, 404, 500, -1002}) {
            assertTrue(String.valueOf(failed), OkHttpEventReceiverKt.isClientFailed(withStatus(failed)));
        }
    }

    @Test
    public void exceptionsMapToTheirCodesWithoutReplacingAStatus() {
        // Exceptions and codes are matched by index: ConnectException, though a SocketException
        // subclass, keeps its own -1002 while other socket errors get -1101, and a plain
        // IOException falls to -1000.
        IOException[] errors = {new SocketTimeoutException("t"), new ConnectException("c"),
                new ConnectTimeoutException("ct"), new UnknownHostException("u"), new SSLHandshakeException("s"),
                new SocketException("so"), new IOException("io")};
        int[] codes = {-1001, -1002, -1003, -1004, -1005, -1101, -1000};
        for (int i = 0; i < errors.length; i++) {
            // Starting from status 0, the exception's code is written into the event and its
            // message becomes the error message.
            EpeckerNetworkMonitorDataEvent e = withStatus(0);
            GlobalUtilsKt.traceException(e, errors[i]);
            assertEquals(errors[i].getMessage(), codes[i], e.getStatusCode());
            assertEquals(errors[i].getMessage(), e.getErrorMsg());
        }
        // When a real status such as 502 is already set, the exception only adds its message and
        // the status is kept.
        EpeckerNetworkMonitorDataEvent answered = withStatus(502);
        GlobalUtilsKt.traceException(answered, new SocketTimeoutException("late"));
        assertEquals(502, answered.getStatusCode());
        assertEquals("late", answered.getErrorMsg());
    }

    @Test
    public void urlsSplitIntoSchemeHostAndPath() {
        // Scheme matching ignores case and returns the lower-case form; a non-HTTP scheme such as
        // ws gives NONE.
        assertEquals("https", GlobalUtilsKt.getUrlScheme("HTTPS://x.test/"));
        assertEquals("http", GlobalUtilsKt.getUrlScheme("http://x.test/"));
        assertEquals("NONE", GlobalUtilsKt.getUrlScheme("ws://x.test/"));
        // The host is lower-cased, the path is percent-decoded but keeps its case, and the query
        // is dropped; an unparseable URL or a bad escape such as %zz gives NONE for both parts.
        assertEquals(new UrlBean("api.test", "/a b/c"), GlobalUtilsKt.parseUrl("https://API.test/A%20B/c?q=1"));
        assertEquals(new UrlBean("NONE", "NONE"), GlobalUtilsKt.parseUrl("not a url"));
        assertEquals(new UrlBean("NONE", "NONE"), GlobalUtilsKt.parseUrl("%zz"));

        // One builder is reused, so each header call replaces the Referer set before and
        // removeHeader leaves the request with none.
        Request.Builder page = new Request.Builder().url("http://x.test/");
        OkHttpClient client = new OkHttpClient();
        // A file Referer keeps only the part after h5_js, an encoded https Referer is decoded and
        // kept whole, and no Referer gives an empty page id.
        assertEquals("/p/index.html", EventEmitter.INSTANCE.getPageId(client.newCall(
                page.header("Referer", "file:///android_asset/h5_js/p/index.html").build())));
        assertEquals("https://h.test/h5_js/x", EventEmitter.INSTANCE.getPageId(client.newCall(
                page.header("Referer", "https%3A%2F%2Fh.test%2Fh5_js%2Fx").build())));
        assertEquals("", EventEmitter.INSTANCE.getPageId(client.newCall(page.removeHeader("Referer").build())));
    }
}
