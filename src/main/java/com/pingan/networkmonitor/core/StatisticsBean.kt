/*
 * Holds a named counter whose value is a plain count or, when method ends in "Rate", the ratio of
 * count to total.
 */
package com.pingan.networkmonitor.core

/**
 * 统计相关
 *
 */
data class StatisticsBean(val name: String, val regex: String, val method: String) {
    var count = 0
    var total = 0
    var serial: Boolean = true
    val value: Float
        get() {
            return if (method.endsWith("Rate")) {
                if (total == 0) {
                    0f
                } else {
                    // For example, count 3 with total 4 gives 0.75; a total of 0 gives 0 instead
                    // of dividing by zero.
                    1.0f * count / total
                }
            } else {
                1.0f * count
            }
        }
}
