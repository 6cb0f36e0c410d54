package com.unionpay.emopsdk.emop.permission;

/**
 * 系统权限请求描述
 */
public class PermissionRequest {

    /**
     * 实际的请求
     */
    public EmopPermission permission;

    /**
     * 来源描述
     */
    public String origin;

}
