/*
 * Calls loadAfk and does nothing else, so it behaves exactly like loadAfk.
 */
package com.alvotia.app

suspend fun GameVm.refreshAfkLoad() { loadAfk() }
