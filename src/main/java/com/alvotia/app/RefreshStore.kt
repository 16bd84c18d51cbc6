package com.alvotia.app

import com.alvotia.app.data.Net
import com.alvotia.app.data.StoreInfo

/**
 * Only fetches when load is true; otherwise store keeps its value.
 */
internal suspend fun GameVm.refreshStore(load: Boolean) {
    if (load) store = Net.json.decodeFromString<StoreInfo?>(Net.call("GET", "/api/store"))
}
