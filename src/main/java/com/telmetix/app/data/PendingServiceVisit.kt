/*
 * Immutable record of one queued visit submission for a ticket, identified by its operation id,
 * which can also build the field map sent for it.
 */
package com.telmetix.app.data

import com.google.gson.JsonObject

data class PendingServiceVisit(
    val partition: String,
    val ticketId: Long,
    val visitId: Long?,
    val rowVersion: String?,
    val operationId: String,
    val note: String,
    val location: JsonObject,
    val originScope: MobileSessionScope,
    val createdAt: Long,
    val queuedAtUtc: String? = null,
    val fieldDayStartOperationId: String? = null,
    val message: String = "Ziyaret gönderimi bekliyor.",
    val autoRetryAllowed: Boolean = true,
    val completionOperationId: String? = null,
    val ticketRowVersion: String? = null,
    val evidencePaused: Boolean = false,
    val evidenceResolution: String? = null
) {
    /**
     * The operation id doubles as the entry's identity, so two entries sharing an operation id are
     * treated as the same one.
     */
    val id: String get() = operationId

    /**
     * Includes only seven fields, leaving ticket, partition, visit id and retry state out; null
     * fields stay in the map as keys with null values.
     */
    fun body(): Map<String, Any?> = mapOf(
        "operationId" to operationId,
        "note" to note,
        "location" to location,
        "originScope" to originScope,
        "rowVersion" to rowVersion,
        "queuedAtUtc" to queuedAtUtc,
        "fieldDayStartOperationId" to fieldDayStartOperationId)
}
