/*
 * Permissions the container can ask the host for. Each constant carries the string identifier that
 * getValue returns.
 */
package com.unionpay.emopsdk.emop.permission;

public enum EmopPermission {
    WEB_LOCATION("PERMISSION_WEB_LOCATION");

    private final String value;

    private EmopPermission(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
