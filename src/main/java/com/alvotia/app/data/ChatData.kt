/*
 * Serializable holder for a message list and a Long; both default when absent.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatData(
  val messages: List<ChatMsg> = emptyList(),
  val last: Long = 0
)
