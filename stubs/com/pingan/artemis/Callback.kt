// Stand-in for the Artemis remote-config SDK's update callback.
package com.pingan.artemis

interface Callback {
    fun onReceived(data: String)
}
