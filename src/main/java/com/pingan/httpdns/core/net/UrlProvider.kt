/*
 * Returns the production endpoint when LeekEnv's is_release_env parameter, fetched with a lambda
 * yielding true, casts to true, and the staging endpoint otherwise. A non-Boolean value makes the
 * cast throw.
 */
package com.pingan.httpdns.core.net

import com.pingan.leek.LeekEnv

/**
 * 获取httpdns数据接口url
 */
object UrlProvider {

    private const val URL_STG = "https://rmb-stg.finance.example/brcp/front/all/httpdns/get/httpdns.getDnsV3"
    private const val URL_PRD = "https://rmb.finance.example/brcp/front/all/httpdns/get/httpdns.getDnsV3"

    /**
     * 获取url
     *
     * url根据环境切换不同 stg或者prd
     */
    fun get(): String {
        val isProd = LeekEnv.getEnvParam("is_release_env") { true } as Boolean
        val url = if (isProd) URL_PRD else URL_STG
        return url
    }

}
