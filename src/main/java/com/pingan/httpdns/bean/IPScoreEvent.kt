/*
 * Carries one IP's weight and score for a domain.
 */
package com.pingan.httpdns.bean

data class IPScoreEvent(val ip: String, val weight: Float, val score: Int, val domain: String)
