package com.alvotia.app.ui

// ---- Ekipman Kataloğu bilgi içeriği ----
internal data class CatType(
    val name: String,
    val note: String
)
