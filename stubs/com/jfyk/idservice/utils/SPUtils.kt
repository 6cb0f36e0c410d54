// Stand-in for the id service's preferences helper: its SharedPreferences file.
package com.jfyk.idservice.utils

import android.content.Context
import android.content.SharedPreferences

class SPUtils private constructor(private val sp: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): SPUtils =
            SPUtils(context!!.getSharedPreferences("id_service_sp", Context.MODE_PRIVATE))
    }
}
