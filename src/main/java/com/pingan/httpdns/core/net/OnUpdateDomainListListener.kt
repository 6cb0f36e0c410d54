package com.pingan.httpdns.core.net

/**
 * 远端域名列表服务端更新监听器
 */
interface OnUpdateDomainListListener {

    /**
     * ip列表更新
     *
     */
    fun onUpdate()

}
