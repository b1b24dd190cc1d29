/*
 * Holds current password, password and confirmation strings for a password change.
 */
package com.telmetix.app.data

data class ChangeOwnPassword(val currentPassword: String, val password: String, val confirmPassword: String)
