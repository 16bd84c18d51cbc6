/*
 * Calls reloadItems and does nothing else, so it behaves exactly like reloadItems.
 */
package com.alvotia.app

suspend fun GameVm.openAllReload() { reloadItems() }
