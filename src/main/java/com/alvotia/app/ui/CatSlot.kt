package com.alvotia.app.ui

// ---- Ekipman Kataloğu bilgi içeriği ----
internal data class CatSlot(
    val slot: String,
    val title: String,
    val types: List<CatType>,
    val perTier: Boolean = true,
    val sharedNote: String? = null
)
