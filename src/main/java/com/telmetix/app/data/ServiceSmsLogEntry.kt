package com.telmetix.app.data

/** One SMS job log entry. */
data class ServiceSmsLogEntry(
    val ticketId: Long,
    val orderId: String?,
    val createdAt: String,
    val kind: String,
    val state: String,
    val attemptId: Long = 0L,
    val customer: String? = null,
    val phone: String? = null,
    val ticketCode: String? = null,
    val canOpen: Boolean = false,
    val canRetry: Boolean = false,
    val requiresConfirmation: Boolean = false,
)
