// Stand-in for the Leek framework's preferences helper: one SharedPreferences file of the application.
package com.pingan.leek.leekbase

import android.content.Context
import android.content.SharedPreferences

class SPUtils private constructor(private val sp: SharedPreferences) {
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): SPUtils =
            SPUtils(context!!.getSharedPreferences("leek_sp", Context.MODE_PRIVATE))
    }
}
