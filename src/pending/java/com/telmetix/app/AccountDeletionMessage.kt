package com.telmetix.app

/** The server's answer to a deletion request or confirmation: the text shown to the user. */
data class AccountDeletionMessage(val message: String)
