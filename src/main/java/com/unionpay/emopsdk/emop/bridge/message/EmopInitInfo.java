/*
 * Gathers start-up values into one Serializable, JsonKey-tagged object. The SDK version comes from
 * the build config, organisation and login type come from EmopConfig, and the user auth sign and
 * extras come from Environments.
 */
package com.unionpay.emopsdk.emop.bridge.message;

import com.unionpay.emopsdk.emop.BuildConfig;
import com.unionpay.emopsdk.emop.EmopConfig;
import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.model.Environments;

import java.io.Serializable;
import java.util.HashMap;

public class EmopInitInfo implements Serializable {
    @JsonKey("orgId")
    public String orgId;
    @JsonKey("loginType")
    public String loginType;
    @JsonKey("sdkVersion")
    public final String sdkVersion;
    @JsonKey("userAuthSign")
    public String userAuthSign;
    @JsonKey("extras")
    public HashMap<String, Object> extras;

    /**
     * Either argument may be null, and its fields then stay null. A config whose login type is
     * null gives a null loginType rather than failing. The sdkVersion field is always set.
     */
    public EmopInitInfo(EmopConfig emopConfig, Environments environment) {
        sdkVersion = BuildConfig.VERSION_NAME;
        if (emopConfig != null) {
            orgId = emopConfig.getOrgId();
            EmopConfig.LoginType type = emopConfig.getLoginType();
            loginType = type != null ? type.getValue() : null;
        }
        if (environment != null) {
            userAuthSign = environment.getUserAuthSign();
            extras = environment.getExtras();
        }
    }
}
