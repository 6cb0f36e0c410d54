/*
 * Reports whether the id service has initialized by reading a stored flag through
 * ScopeManager.offerToChannel, at most once per 1000 ms until the flag is true. Once it is true, a
 * stored non-empty x-g-vid is passed to PABEnv.setVid.
 */
package com.pingan.networkmonitor.utils

import android.text.TextUtils
import com.jfyk.env.PABEnv
import com.jfyk.idservice.utils.SPUtils
import com.pingan.leek.leekbase.AppUtils
import com.pingan.leek.leekbase.ScopeManager

object VidUtils {

    private var lastReadTimestamp: Long = 0L
    private var vidHasInit = false

    /**
     * 判断是否VidService已经初始化
     */
    val vidInitFlag: Boolean
        get() {
            // The getter returns the cached flag without waiting for the queued read. After the
            // flag turns true, no more reads are queued.
            if (!vidHasInit && System.currentTimeMillis() - lastReadTimestamp > 1000) {
                ScopeManager.offerToChannel {
                    vidHasInit = SPUtils.getInstance(AppUtils.get().application).getBoolean("id_service_init", false)
                    lastReadTimestamp = System.currentTimeMillis()
                    if (vidHasInit) {
                        val vid = SPUtils.getInstance(AppUtils.get().application).getString("x-g-vid")
                        if (!TextUtils.isEmpty(vid)) {
                            PABEnv.setVid(vid)
                        }
                    }
                }
            }

            return vidHasInit
        }

}
