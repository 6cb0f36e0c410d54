/*
 * Carries a result record for one IP: success text, error code and reason.
 */
package com.pingan.httpdns.bean

data class IPResultEvent(val success: String, val errorCode: Int, val reason: String, val ip: String)
