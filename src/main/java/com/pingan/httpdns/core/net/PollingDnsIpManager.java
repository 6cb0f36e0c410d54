package com.pingan.httpdns.core.net;

import com.blankj.utilcode.util.GsonUtils;
import com.jfyk.storage.sp.SharedPreferencesUtil;
import com.pingan.httpdns.bean.DataBean;
import com.pingan.leek.leekbase.MyLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Polls the remote IP list from UrlProvider.get() (or the address in the system property
 * {@value #URL_PROPERTY}), stores it where CacheMgr reads it, and tells the listener when it changed.
 */
public class PollingDnsIpManager {

    public static final String URL_PROPERTY = "httpdns.list.url";
    static final String SP_NAME = "HTTP_DNS_SP_NAME";
    static final String SP_KEY = "DNS_IP_MAP_KEY";
    private static final long PERIOD_MINUTES = 10;
    private static final String TAG = "PollingDnsIpManager";
    private static final PollingDnsIpManager INSTANCE = new PollingDnsIpManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private ScheduledExecutorService executor;
    private OnUpdateDomainListListener listener;

    public static PollingDnsIpManager getInstance() {
        return INSTANCE;
    }

    /** Starts polling at once and then every {@value #PERIOD_MINUTES} minutes; a later call swaps the listener and polls once. */
    public synchronized void init(OnUpdateDomainListListener listener) {
        this.listener = listener;
        if (executor != null) {
            executor.execute(this::poll);
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
        executor.scheduleWithFixedDelay(this::poll, 0, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    /**
     * One fetch: a list with domains that differs from the stored one replaces it and is announced.
     * Returns whether it changed; failures are logged and keep the stored list.
     */
    public synchronized boolean poll() {
        String url = System.getProperty(URL_PROPERTY, UrlProvider.INSTANCE.get());
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                MyLogger.getLogger(TAG).e("IP列表请求失败 code=" + response.code());
                return false;
            }
            String json = body.string();
            DataBean data = GsonUtils.fromJson(json, DataBean.class);
            if (data == null || data.getDomainlist() == null || data.getDomainlist().isEmpty()) {
                MyLogger.getLogger(TAG).e("IP列表为空，忽略");
                return false;
            }
            if (json.equals(SharedPreferencesUtil.getStringVal(SP_NAME, SP_KEY, ""))) return false;
            SharedPreferencesUtil.setStringVal(SP_NAME, SP_KEY, json);
            MyLogger.getLogger(TAG).d("IP列表已更新 version=" + data.getVersion());
            OnUpdateDomainListListener l = listener;
            if (l != null) l.onUpdate();
            return true;
        } catch (Exception e) {
            MyLogger.getLogger(TAG).e("IP列表请求失败 " + e);
            return false;
        }
    }
}
