/*
 * Pairs one auction with its bids; absent fields decode as a default AuctionRow and an empty bid
 * list.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuctionDetail(
    val auction: AuctionRow = AuctionRow(),
    val bids: List<AuctionBidRow> = emptyList()
)
