/*
 * Calls loadAfk and does nothing else, the same as refreshAfkLoad.
 */
package com.alvotia.app

suspend fun GameVm.refreshAllNowAfk() { loadAfk() }
