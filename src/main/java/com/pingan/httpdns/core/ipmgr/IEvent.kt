/*
 * Callback contract for receiving a finished scoring result as a DataBean.
 */
package com.pingan.httpdns.core.ipmgr

import com.pingan.httpdns.bean.DataBean

interface IEvent {

    fun onScoreFinished(data: DataBean)

}
