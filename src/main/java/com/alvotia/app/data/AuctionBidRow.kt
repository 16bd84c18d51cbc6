package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One row of an auction's bid history. */
@Serializable data class AuctionBidRow(val bidder: String = "", val amount: Long = 0, val at: String = "")
