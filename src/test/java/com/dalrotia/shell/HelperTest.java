/*
 * Robolectric tests of Helper.install: it stores the context in Helper.CTX and reads an ART level
 * from the version code of an installed module package, checked under two package names, with the
 * release string and the CPU ABI fallback as further checks.
 */
package com.dalrotia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // artsdk is static and outlives a test, so without this reset a level read by an earlier
        // test could make a later assert pass.
        artsdk().setInt(null, 0);
    }

    private static Field artsdk() throws Exception {
        Field f = Helper.class.getDeclaredField("artsdk");
        f.setAccessible(true);
        return f;
    }

    /**
     * Registers a fake package with the shadow package manager so that Helper finds the module
     * installed.
     */
    private void installArt(String name, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installSetsContextAndArtLevelWithoutNativeHelper() throws Exception {
        // Only the first module name is installed here; the asserts tie version code 341011000 to
        // level 34 and release "4.0".
        installArt("com.google.android.art", 341011000L);
        Helper.install(app);
        assertSame(app, Helper.CTX);
        assertEquals(34, artsdk().getInt(null));
        assertEquals("4.0", Helper.getRelease());
    }

    @Test
    public void artLevelFallsBackToTheSecondModuleName() throws Exception {
        // Only the second name is installed, so reading 33 proves Helper falls back to it when the
        // first is absent.
        installArt("com.android.art", 330900000L);
        Helper.install(app);
        assertEquals(33, artsdk().getInt(null));
    }

    @Test
    public void cpuAbiIsArmWhenTheDeviceCannotTell() {
        // The test JVM has no getprop: the failed read maps to arm.
        Helper.CPU_ABI = null;
        // Clearing CPU_ABI first makes getCPUABI read again instead of returning a value kept from
        // an earlier test.
        assertEquals("arm", Helper.getCPUABI());
    }
}
