package com.alvotia.app

import com.alvotia.app.data.Net
import com.alvotia.app.data.StoreInfo

/**
 * Only fetches when ext is true; otherwise store keeps its value.
 */
internal suspend fun GameVm.refreshStoreAfk(ext: Boolean) {
    if (ext) store = Net.json.decodeFromString<StoreInfo?>(Net.call("GET", "/api/store"))
}
