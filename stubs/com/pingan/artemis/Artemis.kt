// Stand-in for the Artemis remote-config SDK: values per namespace from a local store that a run fills with a
// JSON object (putData); observers of the namespace get the new JSON.
package com.pingan.artemis

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object Artemis {
    private val store = ConcurrentHashMap<String, Map<String, Any?>>()
    private val observers = ConcurrentHashMap<String, CopyOnWriteArrayList<Callback>>()

    @JvmStatic
    fun putData(namespace: String, json: String) {
        @Suppress("UNCHECKED_CAST")
        store[namespace] = Gson().fromJson(json, Map::class.java) as Map<String, Any?>
        observers[namespace]?.forEach { it.onReceived(json) }
    }

    @JvmStatic
    fun getData(namespace: String): DataProvider = DataProvider(store[namespace] ?: emptyMap())

    @JvmStatic
    fun addListenerObserver(namespace: String, callback: Callback) {
        observers.getOrPut(namespace) { CopyOnWriteArrayList() }.add(callback)
    }
}
