package com.alvotia.app.ui

/** Tek bir koçluk (rehber) adımı. */
internal data class Coach(
    val n: Int,
    val title: String,
    val text: String,
    val goTab: Int? = null,
    val goHub: String? = null,
    val actionLabel: String? = null,
    val action: (() -> Unit)? = null,
    val goLabel: String = "G\u0130T",
    val skip: (() -> Unit)? = null
)
