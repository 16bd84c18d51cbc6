package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Ein Tages-Preis-Datenpunkt: Durchschnittspreis an einem Tag. */
@Serializable
data class PricePoint(
    val day: String = "",      // Tag des Datenpunkts
    val average: Long = 0,     // Durchschnittspreis
    val count: Int = 0,        // Grundlage des Durchschnitts
)
