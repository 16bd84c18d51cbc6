package com.alvotia.app.ui

/**
 * Шаг обучения: заголовок [title], подсказка [hint], вкладка [tab]
 * и необязательный раздел хаба [hub].
 */
private data class TutStep(
    val title: String,
    val hint: String,
    val tab: Int,
    val hub: String? = null,
)
