package com.telmetix.app

/**
 * ServiceAssignmentInbox orders and filters these by id only.
 */
data class ServiceAssignmentNotice(
    val id: Long,
    val ticket: Long,
    val title: String,
    val message: String,
)
