package com.alvotia.app.data

import kotlinx.serialization.Serializable

// ── Auction ──────────────────────────────────────────────────────────────

@Serializable
data class AuctionRow(
    val id: String = "",
    val sellerName: String = "",
    val item: Item = Item(),
    val startPrice: Long = 0,
    val currentBid: Long = 0,
    val minNextBid: Long = 0,
    val bidCount: Int = 0,
    val bidderName: String? = null,
    val iAmSeller: Boolean = false,
    val iAmTopBidder: Boolean = false,
    val endsAt: String = "",
    val hours: Int = 0,
    val status: String = "",
    val delivered: Boolean = false,
)
