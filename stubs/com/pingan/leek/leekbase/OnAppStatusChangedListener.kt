// Stand-in for the Leek framework's foreground/background listener.
package com.pingan.leek.leekbase

import android.app.Activity

interface OnAppStatusChangedListener {
    fun onForeground(activity: Activity?)
    fun onBackground(activity: Activity?)
}
