package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Marktpreis-Hinweis: Durchschnittspreis, Anzahl der zugrunde liegenden Werte und Quelle.
 */
@Serializable
data class PriceHint(
    val average: Long? = null,   // null = kein Durchschnitt vorhanden
    val samples: Int = 0,        // Anzahl der Werte im Durchschnitt
    val source: String = "none", // Quelle des Hinweises, "none" = keine
)
