package com.alvotia.app

import com.alvotia.app.data.MapInfo
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.ListSerializer

// Failures while loading the maps are swallowed.
suspend fun reloadMaps(vm: GameVm) { runCatching {
        // On failure vm.maps keeps its previous list, because the assignment happens last.
        vm.maps = Net.json.decodeFromString(ListSerializer(MapInfo.serializer()), Net.call("GET", "/api/maps"))
    } }
