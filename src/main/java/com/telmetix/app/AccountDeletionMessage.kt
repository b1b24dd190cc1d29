package com.telmetix.app

/** The server's answer to an account deletion step: the text to show. */
data class AccountDeletionMessage(val message: String)
