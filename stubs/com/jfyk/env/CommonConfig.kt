// Stand-in for the app environment config: whether the app runs against production addresses (a run may set it).
package com.jfyk.env

class CommonConfig private constructor() {
    @Volatile
    var isProductAddress = true

    companion object {
        private val instance = CommonConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
