// Stand-in for the catlog tracking SDK's log entry.
package com.pingan.catlog.bean

data class LogBean(val type: String, val message: String, val extra: String)
