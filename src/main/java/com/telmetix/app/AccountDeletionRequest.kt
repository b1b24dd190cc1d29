/*
 * Immutable value pairing a deletion request's number and status, both kept as plain strings.
 */
package com.telmetix.app

data class AccountDeletionRequest(
    val number: String,
    val status: String,
)
