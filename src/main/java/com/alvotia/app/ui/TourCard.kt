package com.alvotia.app.ui

/** Карта обзорного тура: [tab] — вкладка, [hub] — раздел хаба (может отсутствовать). */
private data class TourCard(
    val emoji: String,
    val title: String,
    val points: List<String>,
    val tab: Int,
    val hub: String?,
    val goLabel: String,
)
