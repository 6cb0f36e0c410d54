// Stand-in for the Leek framework's logger: writes to android.util.Log under the given tag.
package com.pingan.leek.leekbase

import android.util.Log

class MyLogger private constructor(private val tag: String) {
    fun d(msg: String) { Log.d(tag, msg) }
    fun i(msg: String) { Log.i(tag, msg) }
    fun e(msg: String) { Log.e(tag, msg) }

    companion object {
        @JvmStatic
        fun getLogger(tag: String) = MyLogger(tag)
    }
}
