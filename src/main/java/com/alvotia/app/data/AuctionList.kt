package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Auction view (Auction House). */
@Serializable
data class AuctionList(
    val open: List<AuctionRow> = emptyList(),
    val mine: AuctionRow? = null,
    val myBids: List<AuctionRow> = emptyList(),
    val finished: List<AuctionRow> = emptyList(),
    val feePerLevel: Int = 20,
    val feeMin: Long = 200,
    val fees: List<AuctionFee> = emptyList(),
    val minRaisePct: Double = 5.0,
    val snipeSeconds: Int = 120,
)
