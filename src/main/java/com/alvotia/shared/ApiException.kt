package com.alvotia.shared

/** Exception carrying a numeric [code] and optional [extra] detail. */
class ApiException(
    message: String,
    val code: Int = 0,
    val extra: String? = null,
) :
    Exception(message)
