/*
 * Receives finished scoring results, reports them, and then passes them to IpMgr, which rebuilds
 * its IP choices.
 */
package com.pingan.httpdns.core.ipmgr

import com.pingan.httpdns.bean.DataBean
import com.pingan.httpdns.utils.reportScoreResult

object EventReceiver : IEvent {

    override fun onScoreFinished(data: DataBean) {

         reportScoreResult(data)
         IpMgr.onScoreFinished(data)

    }
}
