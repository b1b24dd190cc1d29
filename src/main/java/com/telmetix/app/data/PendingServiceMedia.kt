/*
 * Immutable record of one queued file upload for a ticket; its defaults mark a new entry as
 * waiting, auto-retryable and not paused for evidence.
 */
package com.telmetix.app.data

data class PendingServiceMedia(
    val partition: String,
    val ticketId: Long,
    val operationId: String,
    val signature: Boolean,
    val originScope: MobileSessionScope,
    val bytes: Int,
    val digest: String,
    val createdAt: Long,
    val message: String = "Dosya gönderimi bekliyor.",
    val autoRetryAllowed: Boolean = true,
    val evidencePaused: Boolean = false,
    val evidenceResolution: String? = null
)
