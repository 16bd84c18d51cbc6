package com.alvotia.app

// Reloads the items after a craft has been collected.
suspend fun GameVm.reloadItemsForCraft() = reloadItems()
