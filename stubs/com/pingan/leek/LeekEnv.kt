// Stand-in for the Leek framework's environment parameters: values a run sets, else the caller's default.
package com.pingan.leek

import java.util.concurrent.ConcurrentHashMap

object LeekEnv {
    private val params = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun setEnvParam(key: String, value: Any) {
        params[key] = value
    }

    @JvmStatic
    fun getEnvParam(key: String, default: () -> Any?): Any? = params[key] ?: default()
}
