/*
 * Robolectric tests for the card module's three entry points, checked through the intents it
 * starts and the values it hands its callback. Each test gets a fresh activity and module from
 * setUp. The module's callback is answers::add, and JUnit builds a new test instance per test, so
 * answers starts empty every time. The invoice-list tests call the module first and only then feed
 * WeChat's response back through the entry activity. The Alipay tests run against the OpenAuthTask
 * stub, whose result depends on whether the package manager can resolve an alipays link.
 */
package module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.module.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CardModuleTest {
    private Activity activity;
    private CardModule module;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; the tests then read every
        // intent the module starts from this activity's shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new CardModule();
        module.setUniSDKInstance(new UniSDKInstance(activity));
    }

    /** WeChat answers by starting the app's entry activity with the answer in its extras. */
    private void wechatAnswers(int errCode, String cards) {
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.errCode = errCode;
        resp.cardItemList = cards;
        Bundle extras = new Bundle();
        // toBundle writes errCode and cardItemList into the extras, which are then carried by the
        // intent that starts the entry activity.
        resp.toBundle(extras);
        // Only create() runs, so the answer has to be taken up while the entry activity is being
        // created for the later assertions to hold.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(activity, WXEntryActivity.class).putExtras(extras)).create();
    }

    @Test
    public void getInvoiceList_sendsCardChooserAndAnswersCardList() {
        module.getInvoiceList(new JSONObject(), answers::add);
        // getNextStartedActivity takes the oldest recorded intent, or null if nothing was started.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(ChooseCardFromWXCardPackage.TYPE, sent.getIntExtra("wx_type", 0));
        assertEquals("INVOICE", sent.getStringExtra("wx_cardType"));

        String cards = "[{\"card_id\":\"c1\",\"encrypt_code\":\"e1\"}]";
        wechatAnswers(0, cards);
        // List equality checks size and order, so the callback must get this exact string once and
        // nothing else.
        assertEquals(List.of(cards), answers);
    }

    @Test
    public void getInvoiceList_emptyFailedOrCanceled_answersNothing() {
        module.getInvoiceList(new JSONObject(), answers::add);
        // Four responses go to one request: an empty string, an empty array, an error code and a
        // null list. The test name counts the last two as failed and canceled, and none of them
        // may reach the callback.
        wechatAnswers(0, "");
        wechatAnswers(0, "[]");
        wechatAnswers(-1, "[{\"card_id\":\"c1\"}]");
        wechatAnswers(-2, null);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void getWxMiniProgram_sendsRequestWithPath() {
        module.getWxMiniProgram(JSON.parseObject("{\"path\":\"pages/invoice?id=7\"}"), answers::add);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The path from the options must arrive unchanged as the extra, query string included.
        assertEquals("pages/invoice?id=7", sent.getStringExtra("wx_path"));
    }

    @Test
    public void getApliayInvoice_withoutAlipay_memoReachesCallback() {
        module.getApliayInvoice(new JSONObject(), answers::add);
        // With no app for alipays links, the stub answers at once with this memo, and the module
        // must pass the memo alone to the callback.
        assertEquals(List.of("Alipay is not installed"), answers);
        // The stub returns before startActivity, so nothing is recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getApliayInvoice_withAlipay_opensItAtInvoiceUrl() {
        // Any package name works here. resolveActivity only matches this filter because it has
        // ACTION_VIEW, the DEFAULT category and the alipays scheme.
        ComponentName alipay = new ComponentName("pay.app.test", "pay.app.test.Entry");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(alipay);
        pm.addIntentFilterForActivity(alipay, filter);

        module.getApliayInvoice(new JSONObject(), answers::add);
        // The stub's link carries bizType from the enum name, returnScheme from the scheme
        // argument, then each bizParams entry, so url is one of the module's parameters.
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("Invoice", link.getQueryParameter("bizType"));
        assertEquals("alipaysdk", link.getQueryParameter("returnScheme"));
        Uri page = Uri.parse(link.getQueryParameter("url"));
        assertEquals("/www/invoiceSelect.htm", page.getPath());
        assertEquals("INVOICE_EXPENSE", page.getQueryParameter("scene"));
        // serverRedirectUrl sits inside the url parameter, so getQueryParameter decodes it once
        // here and once more above.
        assertEquals("https://app.example/pages/form/AlipayInvoice", page.getQueryParameter("serverRedirectUrl"));
        // On success the stub never calls back, so no answer is expected.
        assertTrue(answers.isEmpty());
    }
}
