/*
 * Checks DataStatistics, which keeps the enqueued request events and, when analyseEnable is on,
 * computes named statistics over them. It also evaluates the rules switched on in the remote
 * config. A rule whose condition holds writes its name into the day's log and stores today's date
 * under its name in SPUtils, so it is reported once a day. Processing goes through ScopeManager's
 * queue, so every check follows MonitorTestSupport.drain.
 */
package com.pingan.networkmonitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jfyk.abd.core.Abd;
import com.pingan.leek.leekbase.SPUtils;
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent;
import com.pingan.networkmonitor.MonitorTestSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataStatisticsTest {
    private static final String LOGIN = "http://a.test/app/getSystemDateTime.do";
    private static final String OTHER = "http://b.test/other";
    private static final String ACME = "http://api.acme.example/ping";
    /**
     * Same pattern as the dates stored per rule, which are compared as strings against it.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

    private static void enqueue(String url, int status, long ageMs) {
        EpeckerNetworkMonitorDataEvent e = new EpeckerNetworkMonitorDataEvent(null);
        e.setRequestUrl(url);
        e.setStatusCode(status);
        // ageMs back-dates the end time, so a test can place an event outside the recent window.
        e.setEndTime(System.currentTimeMillis() - ageMs);
        DataStatistics.INSTANCE.enqueue(e);
    }

    private static float stat(String name) {
        return DataStatistics.INSTANCE.getStatisticsByName(name);
    }

    private String reportedDay(String rule) {
        return SPUtils.getInstance(RuntimeEnvironment.getApplication()).getString(rule, "");
    }

    private static String todaysLog() throws Exception {
        Map<String, String> files = Abd.getAllFilesInfo();
        // Null when Abd has no files, which is how a test sees that no rule wrote a log.
        String path = files == null ? null : files.values().stream().findFirst().orElse(null);
        return path == null ? null : new String(Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void ruleWhoseConditionHoldsMarksTheLogAndReportsTheDayOnce() throws Exception {
        MonitorTestSupport.configure("{\"analyseEnable\":true,\"login_serial_failed\":true}");
        enqueue(LOGIN, 500, 0);
        enqueue(LOGIN, -1001, 0);
        // Two login failures and then three successes give five recent events with exactly two
        // serial login failures, so the rule fires.
        for (int i = 0; i < 3; i++) enqueue(OTHER, 200, 0);
        MonitorTestSupport.drain();
        assertEquals(today, reportedDay("login_serial_failed"));
        assertTrue(todaysLog().contains("\"name\":\"login_serial_failed\""));

        enqueue(OTHER, 200, 0);
        MonitorTestSupport.drain();
        // A further event finds the rule already reported today, and the DataStatistics log shows
        // today as the last upload time.
        assertTrue(ShadowLog.getLogsForTag("DataStatistics").stream()
                .anyMatch(l -> l.msg.contains("lastUploadTime:" + today)));
    }

    @Test
    public void statisticMethodsCountTheirMatchingUrls() throws Exception {
        MonitorTestSupport.configure("{\"analyseEnable\":true}");
        enqueue(LOGIN, 500, 0);
        enqueue(LOGIN, 404, 0);
        enqueue(LOGIN, 200, 0);
        enqueue(LOGIN, 0, 0);
        enqueue(ACME, -1004, 0);
        MonitorTestSupport.drain();
        assertEquals("failures before the first success", 2f, stat("condition1"), 0f);
        assertEquals("acme failure rate", 1f, stat("condition2"), 0f);
        // Four login entries with only one 200 give 1/4, so the entry with status 0 counts as a
        // failure.
        assertEquals("non-acme success rate", 0.25f, stat("condition3"), 0f);
        // An unknown statistic name yields -1.
        assertEquals(-1f, stat("unknown"), 0f);
        // No rule is switched on here, so nothing wrote a log.
        assertNull("disabled rules do nothing", todaysLog());
    }

    @Test
    public void onlyTheLastThirtySecondsCountAndAtLeastFive() throws Exception {
        MonitorTestSupport.configure("{\"analyseEnable\":true}");
        for (int i = 0; i < 5; i++) enqueue(OTHER, 500, 0);
        MonitorTestSupport.drain();
        assertEquals(0f, stat("condition3"), 0f);

        MonitorTestSupport.configure("{\"analyseEnable\":true}");
        // Events older than thirty seconds are left out, and four recent ones are too few, so the
        // rate stays 0 until the fifth arrives.
        for (int i = 0; i < 4; i++) enqueue(OTHER, 200, 31_000);
        for (int i = 0; i < 4; i++) enqueue(OTHER, 200, 0);
        MonitorTestSupport.drain();
        assertEquals(0f, stat("condition3"), 0f);
        enqueue(OTHER, 200, 0);
        MonitorTestSupport.drain();
        assertEquals(1f, stat("condition3"), 0f);

        MonitorTestSupport.configure("{\"analyseEnable\":false}");
        for (int i = 0; i < 5; i++) enqueue(OTHER, 500, 0);
        MonitorTestSupport.drain();
        // With analysis off nothing is recomputed, and the last value, 1, remains.
        assertEquals("analysis off", 1f, stat("condition3"), 0f);
    }

    @Test
    public void conditionsCombineStatisticsAndFireOnlyWhenTrue() throws Exception {
        String rules = "{\"analyseEnable\":true,\"login_serial_failed\":true,\"pingan_can_not_connect\":true}";
        MonitorTestSupport.configure(rules);
        // Three login failures in a row, which the login rule does not accept, and no ACME request
        // for the second rule.
        for (int i = 0; i < 3; i++) enqueue(LOGIN, 500, 0);
        for (int i = 0; i < 2; i++) enqueue(OTHER, 200, 0);
        MonitorTestSupport.drain();
        assertEquals("three serial failures is not two", "", reportedDay("login_serial_failed"));
        assertEquals("", reportedDay("pingan_can_not_connect"));

        MonitorTestSupport.configure(rules);
        enqueue(ACME, 503, 0);
        // One failed ACME request (failure rate 1) and four other successes (success rate 1), over
        // five recent events, satisfy the second rule.
        for (int i = 0; i < 4; i++) enqueue(OTHER, 200, 0);
        MonitorTestSupport.drain();
        assertEquals(today, reportedDay("pingan_can_not_connect"));
        assertEquals("", reportedDay("login_serial_failed"));
    }
}
