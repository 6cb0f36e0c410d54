/*
 * Pairs an event name with an IPResultEvent; local_time_ms is set at construction and left out of
 * equals and copy.
 */
package com.pingan.httpdns.bean

data class IPResultEventWrapper(val event: String, val params: IPResultEvent) {
    val local_time_ms: Long = System.currentTimeMillis()
}
