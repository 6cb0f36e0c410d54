/*
 * Drives FileModule as the uni-app runtime would. Each test gives the module a UniSDKInstance over
 * a fresh Robolectric activity. A chooseFile call is followed by onActivityResult with
 * REQUEST_CHOOSE_FILE, and the module answers through the callback. Answers arrive as JSON array
 * strings whose first object holds code, message, data and fileName. All-files access is switched
 * through the AppOpsManager shadow before choosing. Other tests check the GPS settings screen, the
 * wallet applet link, and the log lines written by openYQP and logout.
 */
package com.utils.commonchoosefile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FileModuleTest {
    private Activity activity;
    private FileModule module;
    /**
     * Collects every callback value in arrival order; chooseAndAnswer reads only the last one, so
     * earlier answers in the same test are left in place.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Registers a shared storage directory so file paths under external storage resolve in the
        // test environment.
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new FileModule();
        module.setUniSDKInstance(new UniSDKInstance(activity));
    }

    /**
     * Sets the manage-external-storage app-op for this app's own uid and package. MODE_ALLOWED
     * grants it; MODE_DEFAULT leaves it undecided, which the module treats as no access.
     */
    private void allFilesAccess(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    /**
     * Runs a whole pick cycle for one pdf request and returns the first object of the newest
     * answer. The callback values are cast to String because the module answers with JSON text.
     */
    private JSONObject chooseAndAnswer(int resultCode, Intent data) {
        module.chooseFile(JSON.parseObject("{\"fileTypes\":[\"pdf\"]}"), answers::add);
        module.onActivityResult(FileModule.REQUEST_CHOOSE_FILE, resultCode, data);
        return JSON.parseArray((String) answers.get(answers.size() - 1)).getJSONObject(0);
    }

    @Test
    public void chooseFile_withoutAllFilesAccess_opensThatSettingsScreen() {
        // Without access, chooseFile opens the all-files settings screen for this package with
        // request code 1000 instead of a picker.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        module.chooseFile(JSON.parseObject("{\"fileTypes\":[\"pdf\"]}"), answers::add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
        assertEquals(1000, started.requestCode);
    }

    @Test
    public void chooseFile_withAccess_opensPickerAndAnswersFileAsBase64() throws Exception {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The four types map in order to four MIME types: pdf to application/pdf, xml to text/xml,
        // ofd to application/octet-stream, and doc also to application/pdf.
        module.chooseFile(JSON.parseObject("{\"fileTypes\":[\"pdf\",\"xml\",\"ofd\",\"doc\"]}"), answers::add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals(FileModule.REQUEST_CHOOSE_FILE, started.requestCode);
        assertEquals(Arrays.asList("application/pdf", "text/xml", "application/octet-stream", "application/pdf"),
                Arrays.asList(started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        // The picker intent wraps a chooser that offers three extra starting intents.
        Intent chooser = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(3, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        File file = new File(activity.getCacheDir(), "invoice.pdf");
        Files.write(file.toPath(), "%PDF-1.4 test".getBytes());
        // A file: URI to a real cache file stands in for the picker's result data.
        module.onActivityResult(FileModule.REQUEST_CHOOSE_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        JSONObject answer = JSON.parseArray((String) answers.get(0)).getJSONObject(0);
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("success", answer.getString("message"));
        String data = answer.getString("data");
        assertTrue(data.startsWith("data:") && data.contains(";base64,"));
        // The data field is a data URL; everything after the first comma decodes back to the exact
        // file bytes.
        assertEquals("%PDF-1.4 test", new String(Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT)));
        assertEquals("invoice.pdf", answer.getString("fileName"));
    }

    @Test
    public void chooseFile_cancelAndUnreadableFile_answerTheirCodes() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Cancel answers code 2. A URI to a file that does not exist answers code 1, with the path
        // in the message and no data.
        JSONObject canceled = chooseAndAnswer(Activity.RESULT_CANCELED, null);
        assertEquals(2, canceled.getIntValue("code"));
        assertEquals("user canceled", canceled.getString("message"));

        File missing = new File(activity.getCacheDir(), "gone.pdf");
        JSONObject failed = chooseAndAnswer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertEquals(1, failed.getIntValue("code"));
        assertTrue(failed.getString("message").contains(missing.getPath()));
        assertNull(failed.get("data"));
    }

    @Test
    public void chooseFile_fromProviderWithoutFilePath_answersItsContent() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The three URIs cover the downloads provider, the external storage provider and an
        // unknown provider. Each has a stream registered with the resolver, so all must be read
        // through their content rather than a file path.
        for (String picked : new String[]{"content://com.android.providers.downloads.documents/document/42",
                "content://com.android.externalstorage.documents/document/1A2B-3C4D%3Aa.pdf", "content://cloud.docs.test/document/a1"}) {
            Uri uri = Uri.parse(picked);
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("%PDF-1.7".getBytes()));
            String data = chooseAndAnswer(Activity.RESULT_OK, new Intent().setData(uri)).getString("data");
            assertEquals("%PDF-1.7", new String(Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT)));
        }
    }

    @Test
    public void gpsSettingsAndWalletApplet_openTheirScreens() {
        module.openGpsSettings(new JSONObject(), answers::add);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Trace: the URL path /a1b2c3 becomes encryptAppId, and the toLink query value is copied
        // unchanged into the upwallet applet link.
        module.getCurrentApp(JSON.parseObject("{\"url\":\"https://m.example.test/a1b2c3?toLink=pages/home\"}"), answers::add);
        Intent applet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, applet.getAction());
        assertEquals("upwallet://applet?encryptAppId=/a1b2c3&toLink=pages/home", applet.getDataString());
    }

    @Test
    public void openYQPAndLogout_reachTheWallet() {
        // The app proxy's onCreate runs first so openYQP and logout find the wallet set up.
        new DefaultAppProxy().onCreate(activity.getApplication());
        module.openYQP(JSON.parseObject("{\"ticket\":\"t1\",\"certNO\":\"c2\",\"platformId\":\"p3\"}"), answers::add);
        module.logout(new JSONObject(), answers::add);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YQPApp");
        // The second-to-last YQPApp log line echoes the three parameters with paid=false; the last
        // line records the logout. Neither method calls its callback.
        assertTrue(logs.get(logs.size() - 2).msg.contains("ticket=t1 certNO=c2 platformId=p3 paid=false"));
        assertEquals("logout true", logs.get(logs.size() - 1).msg);
        assertTrue(answers.isEmpty());
    }
}
