/*
 * Shares two Gson instances: one reads only @Expose fields, the other is plain.
 */
package com.pingan.httpdns.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object LeekGson {
    val gsonSupportExposed = GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()//仅仅解析设置了@Expose注解的字段
        .create()
    val gson = Gson()
}
