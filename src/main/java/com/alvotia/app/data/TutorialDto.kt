/*
 * Serializable holder for one tutorial stage number.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Missing stage decodes as -1.
 */
@Serializable data class TutorialDto(val stage: Int = -1)
