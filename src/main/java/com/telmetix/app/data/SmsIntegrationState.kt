/*
 * SMS integration status: token, phone, enabled and connected flags, optional last-seen text, APK
 * details.
 */
package com.telmetix.app.data

data class SmsIntegrationState(
    val token: String,
    val phone: String,
    val enabled: Boolean,
    val connected: Boolean,
    val lastSeen: String?,
    val apkAvailable: Boolean,
    val apkName: String,
)
