package com.telmetix.app.data

/** The request token for loyalty program changes. */
data class LoyaltySession(val token: String)
