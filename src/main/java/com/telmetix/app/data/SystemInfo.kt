/*
 * Carries two version strings: the application version and the minimum mobile API version.
 */
package com.telmetix.app.data

data class SystemInfo(
    val applicationVersion: String,
    val minimumMobileApiVersion: String,
)
