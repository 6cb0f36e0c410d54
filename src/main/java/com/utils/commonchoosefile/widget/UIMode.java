/*
 * Day or night choice; null in MyAppBar means follow the system.
 */
package com.utils.commonchoosefile.widget;

public enum UIMode {
    /**
     * 日间模式
     */
    NIGHT_NO,
    /**
     * 夜间模式
     */
    NIGHT_YES,

}
