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
) {
    val personnel: Long? get() = personnelId
    /** A planned pin's label names the customer visited. */
    val customer: String? get() = label
    val time get() = atUtc
}
