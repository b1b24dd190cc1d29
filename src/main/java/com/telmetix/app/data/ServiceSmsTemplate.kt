package com.telmetix.app.data

/**
 * preview may be null, so a template can exist without one.
 */
data class ServiceSmsTemplate(
    val key: String,
    val label: String,
    val value: String,
    val preview: String?,
)
