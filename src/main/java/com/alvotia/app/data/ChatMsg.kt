/*
 * Serializable chat message record; every field has a default, so decoding tolerates missing keys,
 * and only title may be null.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatMsg(
  val id: Long = 0,
  val fromId: String = "",
  val from: String = "",
  val title: String? = null,
  val text: String = "",
  val at: String = "",
  val mine: Boolean = false
)
