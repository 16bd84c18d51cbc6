/*
 * Pairs an Item with the CraftCost spent; both have defaults, so either may be absent when
 * decoding.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CraftResult(val item: Item = Item(), val spent: CraftCost = CraftCost())
