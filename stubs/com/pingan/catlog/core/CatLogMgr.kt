// Stand-in for the catlog tracking SDK: entries added are logged and kept in order (records).
package com.pingan.catlog.core

import android.util.Log
import com.pingan.catlog.bean.LogBean
import java.util.concurrent.CopyOnWriteArrayList

object CatLogMgr {
    @JvmField
    val records = CopyOnWriteArrayList<LogBean>()

    @JvmStatic
    fun add(bean: LogBean) {
        records.add(bean)
        Log.i("CatLog", bean.toString())
    }
}
