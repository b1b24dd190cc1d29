/*
 * Immutable value grouping account-deletion details; request is nullable, and being a data class
 * gives value-based equality and copy.
 */
package com.telmetix.app

data class AccountDeletionInfo(
    val email: String,
    val token: String,
    val canRequest: Boolean,
    val request: AccountDeletionRequest?,
    val explanation: List<AccountDeletionSection>,
    val privacy: List<AccountDeletionSection>,
)
