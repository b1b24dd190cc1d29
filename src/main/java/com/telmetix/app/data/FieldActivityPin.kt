package com.telmetix.app.data

/**
 * Latitude and longitude are nullable separately, so a pin may lack either coordinate.
 */
data class FieldActivityPin(
    val personnelId: Long,
    val label: String,
    val kind: String,
    val latitude: Double?,
    val longitude: Double?,
    val atUtc: String?,
    val trackingSession: String?
)
