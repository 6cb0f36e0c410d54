/*
 * Implements the host side of the EMOP SDK platform interface for EmopWebActivity. Credentials
 * parsed by setAuthInfo are shared state. oauth sends the token as the Authorization header of a
 * POST to a login-init service and resolves with the auth info that comes back. getEnvironments
 * hashes the user and company ids into a signature. The other capabilities answer at once with
 * fixed results, and the boolean hooks return false.
 */
package com.utils.commonchoosefile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;

import com.unionpay.emopsdk.emop.model.Environments;
import com.unionpay.emopsdk.emop.model.IdentitySafeCheck;
import com.unionpay.emopsdk.emop.model.OAuth;
import com.unionpay.emopsdk.emop.model.Picker;
import com.unionpay.emopsdk.emop.model.ScanQRCode;
import com.unionpay.emopsdk.emop.model.StatusCode;
import com.unionpay.emopsdk.emop.permission.PermissionRequest;
import com.unionpay.emopsdk.emop.platform.EmopAction;
import com.unionpay.emopsdk.emop.platform.EmopAppBar;
import com.unionpay.emopsdk.emop.platform.EmopPicker;
import com.unionpay.emopsdk.emop.platform.EmopPlatformApi;
import com.unionpay.emopsdk.emop.promise.Promise;
import com.utils.commonchoosefile.widget.MyAppBar;
import com.utils.commonchoosefile.widget.UIMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/**
 * *  Platform API 为宿主方的通用能力 API 集合，规定了第三方组件需要实现的方法和宿主方提供的方法，参考 [EmopPlatformApi] 的注释
 * *  所有需要宿主方额外实现的方法，如果不支持，可以 MOCK 默认返回来
 */

public class MyPlatformApi implements EmopPlatformApi, EmopAction.Consumer, EmopPicker {

    /**
     * Requested locale and UI mode, passed unchanged to every app bar this creates.
     */
    private final Locale hopeLocale;
    private final UIMode hopeUiMode;
    private final Activity activity;

    private CWebView webView;

    public MyPlatformApi(Activity activity, Locale hopeLocale, UIMode hopeUiMode) {
        this.hopeUiMode = hopeUiMode;
        this.activity = activity;
        this.hopeLocale = hopeLocale;
    }

    // 认证信息
    private String token;
    /**
     * token, userid and companyid stay null until setAuthInfo succeeds for their keys.
     */
    private String userid;
    private String companyid;

    /**
     * Expects a JSON object with string keys token, userid and companyid, read in that order. A
     * missing key throws, and the error is printed, leaving that field and the later ones
     * unchanged. E.g. {"token":"t","userid":"u"} sets token and userid but not companyid.
     */
    public void setAuthInfo(String userInfo) {
        try {
            JSONObject userJson = new JSONObject(userInfo);
            this.token = userJson.getString("token");
            this.userid = userJson.getString("userid");
            this.companyid = userJson.getString("companyid");

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 静默登录
     */
    @Override
    public void oauth(Promise<OAuth.Result> promise, OAuth.Options options) {



        // The promise is always resolved, never rejected. It gets FAILED when the service reports
        // success false or when the request, the HTTP status or the JSON parsing fails.
        OAuth.Result result = new OAuth.Result();
        try {


            JSONObject json = new JSONObject();
            json.put("requestId", options.requestId);
            String response = makeApiRequest("meituan/userLoginInit", token,  json);

            JSONObject jsonResponse = new JSONObject(response);

            if (jsonResponse.getBoolean("success")) {
                // 解析 result 字段
                JSONObject resultJson = new JSONObject(jsonResponse.getString("result"));
                String meituanAuthInfo = resultJson.getString("authInfo");
                //结果的
                result.status = StatusCode.OK;
                result.authInfo = meituanAuthInfo;

                promise.resolve(result);
            }else {
                result.status = StatusCode.FAILED;
                promise.resolve(result);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            result.status = StatusCode.FAILED;
            promise.resolve(result);
        }
    }

    /**
     * 退出操作
     */
    @Override
    public void exit(Promise<Boolean> promise) {
        // Finishes the host activity before resolving, so exit closes the container screen.
        activity.finish();
        promise.resolve(true);
    }

    /**
     * 实名认证
     */
    @Override
    public void identitySafeCheck(Promise<IdentitySafeCheck.Result> promise, IdentitySafeCheck.Options options) {
        // Resolves OK without performing any check.
        IdentitySafeCheck.Result result = new IdentitySafeCheck.Result();
        result.status = StatusCode.OK;
        //结果的
        promise.resolve(result);
    }

    private Promise<ScanQRCode.Result> currentPromise;

    /**
     * 请求扫码
     */
    @Override
    public void scanQRCode(Promise<ScanQRCode.Result> promise) {
        // Keeps the promise in currentPromise but resolves it at once with OK and a constant code;
        // no scanner is opened.
        this.currentPromise = promise;
        //结果的
        ScanQRCode.Result result = new ScanQRCode.Result();
        result.status = StatusCode.OK;
        result.qrCode = "mock_qr_code";
        promise.resolve(result);
    }

    /**
     * 请求权限
     */
    @Override
    public void requestPermission(Promise<Boolean> promise, PermissionRequest permissionRequest) {
        // Grants every request without asking the system.
        promise.resolve(true);
    }

    /**
     * 创建 AppBar 实例
     */
    @Override
    public EmopAppBar createAppBar(ViewGroup container) {
        // The container argument is not used; each call builds a new MyAppBar with the stored
        // locale and mode.
        return new MyAppBar(activity, hopeLocale, hopeUiMode);
    }

    /**
     * 获取环境信息
     */
    @Override
    public void getEnvironments(Promise<Environments> promise) {
        // The sign is Base64 (NO_WRAP) of the SHA-256 of "userid:companyid", and the 32-byte
        // digest always encodes to 44 characters. Before setAuthInfo both ids are null, so string
        // concatenation hashes the text null:null. A failure sets the sign to null, and the
        // promise resolves in either case.
        final Environments result = new Environments();
        try {
            // 获取用户id信息
            String userInfo = userid + ":" + companyid;

            // 创建MessageDigest实例
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // 计算哈希值
            byte[] hashBytes = digest.digest(userInfo.getBytes());

            // 将哈希值转换为Base64字符串
            result.setUserAuthSign(Base64.encodeToString(hashBytes, Base64.NO_WRAP));


        } catch (Exception e) {
            result.setUserAuthSign(null);
        }
        promise.resolve(result);
    }

    /**
     * Handles no action, so every call returns false.
     */
    @Override
    public boolean onActionInvoke(EmopAction action) {
        return false;
    }


    /**
     * Claims no result, so EmopWebActivity passes every activity result on to the host delegate.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }


    /**
     * Returns false without touching the promise.
     */
    @Override
    public boolean pickFile(Promise<Uri[]> promise, Picker.FilePickOptions options) {
        return false;
    }

    /**
     * POSTs json as UTF-8 to the base URL plus interfaceName, with 10-second connect and read
     * timeouts and the token as the Authorization header. The base comes from the system property
     * emop.loginInitBase, or else a built-in default. It is joined to interfaceName with no
     * separator, so it must end in '/'. A non-200 status throws an IOException carrying the code,
     * and a 200 body is returned with its line breaks removed. Once opened, the connection is
     * disconnected in every case.
     */
    private String makeApiRequest(String interfaceName, String token, JSONObject json) throws Exception {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;


        String urlString = System.getProperty("emop.loginInitBase", "https://cloud-test.example/xyxlx/") +interfaceName;

        try {
        URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Resourcestype", "App");
            connection.setRequestProperty("Authorization", token);

            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = json.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
            } else {
                throw new IOException("HTTP error code: " + responseCode);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result.toString();
    }


}
