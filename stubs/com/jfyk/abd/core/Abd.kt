// Stand-in for the Abd log SDK: w appends to the day's log file (files/abd/yyyy-MM-dd.log), getAllFilesInfo
// lists those files by day, and u answers as an unreachable upload server would.
package com.jfyk.abd.core

import com.pingan.leek.leekbase.AppUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Abd {
    private fun dir(): File? = AppUtils.get().application?.let { File(it.filesDir, "abd").apply { mkdirs() } }

    private fun day() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    @JvmStatic
    @Synchronized
    fun w(message: String, level: Int) {
        val file = File(dir() ?: return, "${day()}.log")
        file.appendText("${System.currentTimeMillis()} L$level $message\n")
    }

    /** Day (yyyy-MM-dd) to its log file's path; null when there is no application yet. */
    @JvmStatic
    fun getAllFilesInfo(): Map<String, String>? =
        dir()?.listFiles { f -> f.name.endsWith(".log") }?.associate { it.name.removeSuffix(".log") to it.path }

    @JvmStatic
    fun u(date: String, description: String, type: String, extra: Any?, wifiOnly: Boolean, callback: (Int, String) -> Unit) {
        callback(-1, "upload server unreachable")
    }
}
