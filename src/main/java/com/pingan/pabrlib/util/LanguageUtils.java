/*
 * Reads the language from FaceInitiator on every call, so a change there takes effect at the next
 * setLanguage.
 */
package com.pingan.pabrlib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pingan.pabrlib.FaceInitiator;

import java.util.Locale;

/**
 * 按本次识别参数的language切换页面语言：只有"en"为英文，其余为中文
 */
public class LanguageUtils {

    public static boolean isEnglish() {
        // Only exactly "en" counts: null, "EN" or any other value gives Chinese.
        return "en".equals(FaceInitiator.getInstance().getLanguage());
    }

    public static void setLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(isEnglish() ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
        // Changes this context's resources in place, so it must run before strings are loaded or
        // the layout inflated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
