// Stands in for the event-tracking SDK's recorder: events are bound to a call id while a request
// runs, and each inserted event is recorded in memory (in order) with the channel switches set
// for its name.
package com.pingan.linden

import com.pingan.linden.event.LindenEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object EventRecorder {
    private val bound = ConcurrentHashMap<String, LindenEvent>()
    private val lindenSwitch = ConcurrentHashMap<String, Boolean>()
    private val loganSwitch = ConcurrentHashMap<String, Boolean>()

    /** Every inserted event, oldest first. */
    @JvmField val inserted: MutableList<LindenEvent> = CopyOnWriteArrayList()

    fun bindEvent(id: String, event: LindenEvent) {
        bound[id] = event
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : LindenEvent> getEventById(id: String): T? = bound[id] as T?

    @Suppress("UNCHECKED_CAST")
    fun <T : LindenEvent> unbindEvent(id: String): T? = bound.remove(id) as T?

    fun setLindenEventChannelSwitch(eventName: String, on: Boolean) {
        lindenSwitch[eventName] = on
    }

    fun setLoganEventChannelSwitch(eventName: String, on: Boolean) {
        loganSwitch[eventName] = on
    }

    /** A channel is open until a switch for that event name says otherwise. */
    fun isLindenEventChannelOn(eventName: String) = lindenSwitch[eventName] ?: true

    fun isLoganEventChannelOn(eventName: String) = loganSwitch[eventName] ?: true

    fun insert(event: LindenEvent) {
        inserted.add(event)
    }
}
