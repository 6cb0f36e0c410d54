/*
 * Parses JSON into Gson's generic maps and lists, returning toString, which resolves escapes.
 */
package com.pingan.httpdns.utils

import com.google.gson.GsonBuilder

object GsonHelper {

    private val gson = GsonBuilder().disableHtmlEscaping().create()

    fun filterSlash(jsonStringWithEscape: String): String {
        return gson.fromJson(jsonStringWithEscape, Any::class.java).toString()
    }

}
