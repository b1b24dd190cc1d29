package com.telmetix.app.data

/** The SMS template form. */
data class ServiceSmsForm(
    val token: String,
    val rowVersion: String?,
    val missingSettings: Boolean,
    val message: String?,
    val fields: List<ServiceSmsTemplate>,
)
