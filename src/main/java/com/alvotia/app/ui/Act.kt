package com.alvotia.app.ui

/** Bir eylem düğmesi: etiket, etkinlik, çerçeve, ton ve tıklama işlevi. */
internal data class Act(
    val label: String,
    val enabled: Boolean = true,
    val outlined: Boolean = true,
    val tone: Int = 0,
    val onClick: () -> Unit
)
