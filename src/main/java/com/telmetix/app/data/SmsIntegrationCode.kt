/*
 * Pairs an SMS integration code with its expiry time, kept as text.
 */
package com.telmetix.app.data

data class SmsIntegrationCode(
    val code: String,
    val expiresAtUtc: String,
)
