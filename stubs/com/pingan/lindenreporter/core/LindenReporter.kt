// Stand-in for the linden event reporter: each reported JSON is logged and kept in order (reports).
package com.pingan.lindenreporter.core

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class LindenReporter private constructor() {
    val reports = CopyOnWriteArrayList<String>()

    fun report(json: String) {
        reports.add(json)
        Log.i("LindenReporter", json)
    }

    companion object {
        private val instance = LindenReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
