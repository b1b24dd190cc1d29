/*
 * Holds a named code string with its expiry time kept as text.
 */
package com.telmetix.app.data

data class IssuedFieldDownloadCode(
    val name: String,
    val code: String,
    val expiresAtUtc: String
)
