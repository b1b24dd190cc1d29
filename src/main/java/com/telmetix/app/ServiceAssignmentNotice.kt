package com.telmetix.app

import com.telmetix.app.data.NotificationItem

/**
 * ServiceAssignmentInbox orders and filters these by id only.
 */
data class ServiceAssignmentNotice(
    val id: Long,
    val ticket: Long,
    val title: String,
    val message: String,
) {
    val serviceTicketId: Long get() = ticket

    companion object {
        /** A notification that assigns a service ticket; any other notification gives null. */
        fun fromDto(item: NotificationItem): ServiceAssignmentNotice? =
            item.serviceTicketId?.takeIf { it > 0 }?.let { ServiceAssignmentNotice(item.id, it, item.title, item.message) }
    }
}
