package com.alvotia.app.ui

/**
 * As a data class, equality and hashing use all four fields, including count and total.
 */
data class MatStack(
    val id: String,
    val key: String,
    val count: Int,
    val total: Int,
)
