/*
 * Session user; email is required but nullable, web access defaults off.
 */
package com.telmetix.app.data

data class SessionUser(
    val email: String?,
    val userType: String? = null,
    val fullName: String? = null,
    val webAccessEnabled: Boolean = false,
)
