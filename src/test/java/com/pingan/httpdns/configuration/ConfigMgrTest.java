/*
 * Checks in one test how ConfigMgr reads the Leek-HttpDns config through DnsTestSupport.config: an
 * empty object yields the defaults, a second object overrides the keys it holds, and a third
 * changes only its own keys. The steps depend on each other's order, since each object builds on
 * the state the one before left.
 */
package com.pingan.httpdns.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.httpdns.DnsTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pingan.httpdns.configuration") // own sandbox: ConfigMgr starts from its defaults
public class ConfigMgrTest {

    @Test
    public void defaultsThenRemoteValuesThenUpdates() {
        // Goes first so the defaults are seen before any value has been set.
        DnsTestSupport.config("{}");
        assertFalse(ConfigMgr.isLeekHttpDnsEnable());
        assertFalse(ConfigMgr.isSyncRemoteIPListEnable());
        assertEquals(3, ConfigMgr.getPingTimes());
        assertEquals(3, ConfigMgr.getBufferFailTimes());
        assertEquals(120, ConfigMgr.getScorePeriod());
        assertEquals(1, ConfigMgr.getRetryCount());
        assertEquals(0.9f, ConfigMgr.getHostWeight(), 0f);
        // Only a fragment of the default formula is checked, so other terms can change without
        // breaking this assert.
        assertTrue(ConfigMgr.getScoreFormula().contains("100*(1-x/1000)"));
        // With no black list configured, no URL matches.
        assertFalse(ConfigMgr.isInRetryBlackList("https://a.example/pay"));

        // numbers arrive as doubles: counts are truncated; the black list is matched as a substring
        DnsTestSupport.config("{'leekHttpDnsEnable':true,'pingTimes':5,'continuousFailTimes':2.7,'retryCount':3,"
                + "'hostWeight':0.5,'retryBlackList':'[\\'/pay\\',\\'cdn.\\']'}");
        assertTrue(ConfigMgr.isLeekHttpDnsEnable());
        assertEquals(5, ConfigMgr.getPingTimes());
        // continuousFailTimes 2.7 comes back through getBufferFailTimes truncated to 2, not
        // rounded to 3.
        assertEquals(2, ConfigMgr.getBufferFailTimes());
        assertEquals(3, ConfigMgr.getRetryCount());
        assertEquals(0.5f, ConfigMgr.getHostWeight(), 0f);
        // scorePeriod is absent from this object, so the default 120 stays.
        assertEquals(120, ConfigMgr.getScorePeriod());
        assertTrue(ConfigMgr.isInRetryBlackList("https://a.example/pay/1"));
        // 'cdn.' matches inside the host, so entries are not limited to path parts.
        assertTrue(ConfigMgr.isInRetryBlackList("https://cdn.example/x"));
        // Neither '/pay' nor 'cdn.' occurs anywhere in this URL.
        assertFalse(ConfigMgr.isInRetryBlackList("https://a.example/home"));

        // an update keeps the keys it lacks; a black list that is not a JSON array becomes empty
        DnsTestSupport.config("{'retryBlackList':'not a list'}");
        assertTrue(ConfigMgr.isLeekHttpDnsEnable());
        assertEquals(3, ConfigMgr.getRetryCount());
        // The earlier list is dropped, not kept, because the key was present even though its value
        // could not be parsed.
        assertFalse(ConfigMgr.isInRetryBlackList("https://a.example/pay/1"));
    }
}
