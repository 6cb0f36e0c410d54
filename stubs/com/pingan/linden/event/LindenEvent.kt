// Stands in for the event-tracking SDK's event base: a named event with extra fields that is
// recorded by EventRecorder when inserted.
package com.pingan.linden.event

import com.pingan.linden.EventRecorder

open class LindenEvent {
    val extras = LinkedHashMap<String, Any?>()

    open fun getEventName(): String = javaClass.simpleName

    fun putExtra(key: String, value: Any?) {
        extras[key] = value
    }

    fun insert() = EventRecorder.insert(this)

    override fun toString() = "${getEventName()}${fieldsOf(this)}"
}

/** Field name to value over the event's own classes (not the base), for printing and copying. */
internal fun fieldsOf(event: LindenEvent): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    var c: Class<*> = event.javaClass
    while (c != LindenEvent::class.java) {
        c.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.forEach {
            it.isAccessible = true
            map[it.name] = it.get(event)
        }
        c = c.superclass
    }
    return map + event.extras
}
