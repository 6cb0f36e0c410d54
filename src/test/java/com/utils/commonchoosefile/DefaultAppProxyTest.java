/*
 * Checks DefaultAppProxy.onCreate against the Robolectric application. It must hand the
 * application to the CTX field of each of the three Helper classes and log an init line with the
 * package name under the YQPApp tag. For an application whose package is not installed, onCreate
 * must log the package name under TypeModuleFactory, skip the init line and not throw.
 */
package com.utils.commonchoosefile;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DefaultAppProxyTest {

    @Test
    public void onCreate_installsShellHelpersAndStartsWallet() {
        Application app = RuntimeEnvironment.getApplication();
        new DefaultAppProxy().onCreate(app);
        assertSame(app, com.dalrotia.shell.Helper.CTX);
        assertSame(app, com.dalrotia.live.Helper.CTX);
        assertSame(app, com.dalrotia.pabr.Helper.CTX);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YQPApp");
        // The init line is the latest entry under the tag and reports debug as true.
        assertEquals("init " + app.getPackageName() + " debug=true", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void onCreate_failureIsLoggedNotThrown() {
        Application unknown = new Application() {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }

            @Override
            public PackageManager getPackageManager() {
                // Lending the real package manager lets lookups run but fail to find this package
                // name.
                return RuntimeEnvironment.getApplication().getPackageManager();
            }
        };
        new DefaultAppProxy().onCreate(unknown);
        assertEquals("no.such.app", ShadowLog.getLogsForTag("TypeModuleFactory").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("YQPApp").isEmpty());
    }
}
