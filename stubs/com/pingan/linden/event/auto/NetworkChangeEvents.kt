// Stands in for the event-tracking SDK's network change events: last and current state and the
// speed at the change.
package com.pingan.linden.event.auto

import com.pingan.linden.event.LindenEvent

class NetworkTypeChangeEvent : LindenEvent() {
    var last = ""
    var current = ""
    var speed = ""
}

class NetworkQualityStatusChangeEvent : LindenEvent() {
    var last = ""
    var current = ""
    var speed = ""
}
