/*
 * Holds one IP for a domain with its room and integer score.
 */
package com.pingan.httpdns.bean

data class IPInfo(val ip: String, val domainName: String, val room: String, val score: Int)
