/*
 * Exception with a message, a numeric code that defaults to zero, and optional extra text.
 */
package com.alvotia.app.data

class ApiError(message: String, val code: Int = 0, val extra: String? = null) : Exception(message)
