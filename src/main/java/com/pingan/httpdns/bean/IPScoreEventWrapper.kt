/*
 * Pairs an event name with an IPScoreEvent; local_time_ms is set at construction and left out of
 * equals and copy.
 */
package com.pingan.httpdns.bean

data class IPScoreEventWrapper(val event: String, val params: IPScoreEvent) {
    val local_time_ms: Long = System.currentTimeMillis()
}
