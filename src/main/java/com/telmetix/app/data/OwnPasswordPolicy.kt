/*
 * Carries password rules: required length, required character classes, a history count and a
 * token.
 */
package com.telmetix.app.data

data class OwnPasswordPolicy(
    val requiredLength: Int,
    val requireDigit: Boolean,
    val requireLowercase: Boolean,
    val requireUppercase: Boolean,
    val requireNonAlphanumeric: Boolean,
    val historyCount: Int,
    val token: String
)
