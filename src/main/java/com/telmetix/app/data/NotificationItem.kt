package com.telmetix.app.data

/** One notification of api/v1/notifications; serviceTicketId is set on a service assignment. */
data class NotificationItem(
    val id: Long,
    val title: String,
    val message: String,
    val severity: String,
    val createdAtUtc: String,
    val serviceTicketId: Long? = null,
)
