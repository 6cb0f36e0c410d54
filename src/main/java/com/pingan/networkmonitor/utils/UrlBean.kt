/*
 * Host and path, lowercased by parseUrl, or NONE for both.
 */
package com.pingan.networkmonitor.utils

data class UrlBean(val host: String, var path: String)
