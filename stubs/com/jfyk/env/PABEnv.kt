// Stand-in for the app environment holder: the device's vid.
package com.jfyk.env

object PABEnv {
    @Volatile
    private var vid: String = ""

    @JvmStatic
    fun setVid(vid: String) {
        this.vid = vid
    }

    @JvmStatic
    fun getVid(): String = vid
}
