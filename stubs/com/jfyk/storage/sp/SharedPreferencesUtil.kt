// Stand-in for the storage SDK's preferences helper: string values in named SharedPreferences files of the
// context given by setContext.
package com.jfyk.storage.sp

import android.content.Context

object SharedPreferencesUtil {
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getStringVal(name: String, key: String, default: String): String =
        context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.getString(key, default) ?: default

    @JvmStatic
    fun setStringVal(name: String, key: String, value: String) {
        context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
