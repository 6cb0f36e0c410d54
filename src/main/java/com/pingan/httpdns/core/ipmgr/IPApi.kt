/*
 * Wraps one IpsBean as the handle given to callers. It forwards request outcomes to IpMgr, which
 * updates the bean's fail counter, and to the reporting utilities.
 */
package com.pingan.httpdns.core.ipmgr

import com.pingan.httpdns.bean.DataBean.DomainlistBean.IpsBean
import com.pingan.httpdns.utils.reportIPFail
import com.pingan.httpdns.utils.reportIPSuccess

class IPApi(var ipsBean: IpsBean) : IIPApi {

    override fun getIP(): String = ipsBean.ip

    override fun onFail(code: Int, reason: String) {
        try {
            val ip = ipsBean.ip
            // The fail counter is updated before reporting; errors in either step are printed and
            // swallowed.
            IpMgr.onFailAndRetry(ipsBean)
            reportIPFail(code, reason, ip)

        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onSuccess(retryCounter: Int) {
        try {
            IpMgr.onSuccess(ipsBean)

            // A success is reported only when the request needed at least one retry; a first-try
            // success just resets the counter.
            if (retryCounter > 0) reportIPSuccess(ipsBean.ip)

        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
