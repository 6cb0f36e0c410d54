// Stand-in for the Leek framework's app utilities: the application and its foreground/background listeners,
// told when the count of started activities goes from 0 to 1 and back.
package com.pingan.leek.leekbase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppUtils private constructor() : Application.ActivityLifecycleCallbacks {
    private val listeners = CopyOnWriteArrayList<OnAppStatusChangedListener>()
    private var started = 0
    private var registered: Application? = null

    /** The application set by init, else the process's current one. */
    var application: Application? = null
        get() = field ?: runCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
        }.getOrNull()
        private set

    fun init(app: Application) {
        application = app
    }

    @Synchronized
    fun registerAppStatusChangedListener(listener: OnAppStatusChangedListener) {
        listeners.add(listener)
        val app = application
        if (app != null && registered !== app) {
            app.registerActivityLifecycleCallbacks(this)
            registered = app
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) listeners.forEach { it.onForeground(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) listeners.forEach { it.onBackground(activity) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance = AppUtils()

        @JvmStatic
        fun get() = instance
    }
}
