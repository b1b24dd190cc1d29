/*
 * Carries login credentials, with an optional device id defaulting to null.
 */
package com.telmetix.app.data

data class LoginRequest(
    val email: String,
    val password: String,
    val deviceId: String? = null
)
