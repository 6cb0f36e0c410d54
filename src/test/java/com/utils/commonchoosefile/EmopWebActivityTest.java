/*
 * Opens the web container the way a caller does: EmopWebActivity.start fires an intent, and the
 * test replays that intent to build the activity. It then checks that the host WebView loaded the
 * entry URL, that the app bar is visible, and that the Scripts shadow saw no remote debugging
 * switched on.
 */
package com.utils.commonchoosefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.unionpay.emopsdk.emop.EmopContainer;
import com.unionpay.emopsdk.emop.handler.WebWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import oblelia.com.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmopPage.Scripts.class)
public class EmopWebActivityTest {

    @Test
    public void startOpensContainerThatLoadsEntryUrlUnderAppBar() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EmopWebActivity.start(caller, "https://example.com/entry", Locale.ENGLISH, 1, null);
        // Under Robolectric, start only records the intent. Building the activity from it is what
        // runs its setup.
        Intent intent = shadowOf(caller).getNextStartedActivity();

        EmopWebActivity activity = Robolectric.buildActivity(EmopWebActivity.class, intent).setup().get();
        EmopContainer container = activity.findViewById(R.id.emop_container);
        WebView hostWebView = WebWindow.getWebView(container.getHostWindow());

        assertEquals("https://example.com/entry", shadowOf(hostWebView).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.emop_app_bar_root).isShown());
        // The Scripts shadow flag is read after setup, so it reflects whatever the activity did
        // while loading.
        assertFalse("release app: no remote debugging", EmopPage.Scripts.debugging);
    }
}
