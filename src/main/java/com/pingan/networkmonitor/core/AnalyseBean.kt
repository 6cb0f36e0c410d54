/*
 * Pairs a rule name with the condition expression evaluated against statistics.
 */
package com.pingan.networkmonitor.core

data class AnalyseBean(val name: String, val condition: String)
