/*
 * Capabilities the host platform gives the container: exit, cross-app authorization, environment
 * values, permission requests, identity checks, QR scanning and a title bar. Asynchronous methods
 * report through the given Promise, resolving with the matching model or rejecting. createAppBar
 * instead returns an EmopAppBar built for the given ViewGroup.
 */
package com.unionpay.emopsdk.emop.platform;

import android.view.ViewGroup;

import com.unionpay.emopsdk.emop.model.Environments;
import com.unionpay.emopsdk.emop.model.IdentitySafeCheck;
import com.unionpay.emopsdk.emop.model.OAuth;
import com.unionpay.emopsdk.emop.model.ScanQRCode;
import com.unionpay.emopsdk.emop.permission.PermissionRequest;
import com.unionpay.emopsdk.emop.promise.Promise;

/**
 * 系统平台能力抽象接口
 */
public interface EmopPlatformApi {

    /**
     * 退出
     */
    void exit(Promise<Boolean> promise);

    /**
     * 跨应用调用
     */
    void oauth(Promise<OAuth.Result> failable, OAuth.Options options);

    /**
     * 环境变量
     */
    void getEnvironments(Promise<Environments> failable);

    /**
     * 请求权限
     */
    void requestPermission(Promise<Boolean> failable, PermissionRequest request);

    
    /**
     * Runs the check described by options and resolves with an IdentitySafeCheck.Result.
     */
    void identitySafeCheck(Promise<IdentitySafeCheck.Result> failable, IdentitySafeCheck.Options options);
    
    /**
     * 扫二维码
     */
    void scanQRCode(Promise<ScanQRCode.Result> failable);

    /**
     * 标题栏
     */
    EmopAppBar createAppBar(ViewGroup viewGroup);
}
