/*
 * Serializable sell outcome; gold and totalGold are Long values that default to zero when absent.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable data class SellResult(val gold: Long = 0L, val totalGold: Long = 0L)
