package com.alvotia.app

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Runs the blocks in parallel and waits for all of them to finish. */
suspend fun par(vararg blocks: suspend () -> Unit) = coroutineScope {
    // All blocks start before any await. If one fails, the scope cancels the others and rethrows.
    blocks.map { b -> async { b() } }.forEach { it.await() }
}
