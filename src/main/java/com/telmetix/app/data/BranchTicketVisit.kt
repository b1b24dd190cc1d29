package com.telmetix.app.data

/**
 * Arrival time and note are required, while every departure field is nullable; rowVersion stays a
 * string.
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
)
