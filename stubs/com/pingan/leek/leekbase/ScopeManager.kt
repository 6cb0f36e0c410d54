// Stand-in for the Leek framework's coroutine scope: launch starts a coroutine; offerToChannel queues blocks
// that run one by one in order (each within networkTimeout ms when that is above 0).
package com.pingan.leek.leekbase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ScopeManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val channel = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (block in channel) block()
        }
    }

    fun launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)

    fun offerToChannel(quiet: Boolean = true, networkTimeout: Long = 0, block: suspend () -> Unit) {
        channel.trySend {
            try {
                if (networkTimeout > 0) withTimeout(networkTimeout) { block() } else block()
            } catch (t: Throwable) {
                if (!quiet) MyLogger.getLogger("ScopeManager").e("queued block failed: $t")
            }
        }
    }
}
