// Stand-in for the Artemis remote-config SDK's values of one namespace.
package com.pingan.artemis

class DataProvider internal constructor(private val values: Map<String, Any?>) {
    /** The stored value of key, else defaultValue. */
    fun getValue(key: String, defaultValue: Any?): Any? = if (values.containsKey(key)) values[key] else defaultValue
}
