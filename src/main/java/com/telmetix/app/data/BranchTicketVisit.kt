/*
 * Record of one branch visit by a personnel member: the arrival fields are required, while the
 * departure, timing and completion fields are nullable.
 */
package com.telmetix.app.data

/**
 * Times are held as raw strings, duration as a Double in seconds, and status and syncStatus as
 * plain Int codes, so callers must parse and interpret them.
 */
data class BranchTicketVisit(
    val id: Long,
    val personnelId: Long,
    val arrivedAtUtc: String,
    val departedAtUtc: String?,
    val arrivalNote: String,
    val departureNote: String?,
    val departedByUserId: Long?,
    val arrivalReceivedAtUtc: String?,
    val departureReceivedAtUtc: String?,
    val departurePhotoId: Long?,
    val rowVersion: String,
    val endReason: String?,
    val branchName: String,
    val status: Int,
    val ruleName: String,
    val syncStatus: Int,
    val enteredAt: String?,
    val exitedAt: String?,
    val durationSeconds: Double?,
    val completionCoordinate: FieldActivityCoordinate?,
    val completionAccuracyM: Double?,
    val completionIpAddress: String?,
    val completionSource: CompletionSource?,
) {
    /** How a visit was closed: by the technician's departure, or by hand (a development visit). */
    enum class CompletionSource { AUTOMATIC, MANUAL }
}
