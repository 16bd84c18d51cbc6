/*
 * One serializable crate result whose absent keys decode to empty strings and a null item.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrateResult(
    val kind: String = "",
    val kindName: String = "",
    val text: String = "",
    val item: Item? = null,
)
