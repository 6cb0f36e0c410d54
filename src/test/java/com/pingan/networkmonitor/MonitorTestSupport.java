package com.pingan.networkmonitor;

import com.pingan.artemis.Artemis;
import com.pingan.leek.leekbase.ScopeManager;
import com.pingan.linden.EventRecorder;
import com.pingan.networkmonitor.core.DataStatistics;
import com.pingan.networkmonitor.core.MRemoteConfig;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;

/** Shared set-up for the monitor tests: the singletons keep their state across tests in one JVM. */
public final class MonitorTestSupport {
    private MonitorTestSupport() {
    }

    /** Fills the monitor's remote config with the JSON, lets MRemoteConfig read it anew, clears the records. */
    public static void configure(String json) throws Exception {
        Artemis.putData("EpeckerNetworkMonitor", json);
        setStatic(MRemoteConfig.class, "services", null);
        MRemoteConfig.INSTANCE.initService();
        setStatic(DataStatistics.class, "linkedList", new LinkedList<>());
        EventRecorder.inserted.clear();
    }

    /** Waits until every block queued on ScopeManager before this call has run. */
    public static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        ScopeManager.INSTANCE.offerToChannel(true, 0, c -> {
            latch.countDown();
            return Unit.INSTANCE;
        });
        if (!latch.await(5, TimeUnit.SECONDS)) throw new AssertionError("queue did not drain");
    }

    public static void setStatic(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
