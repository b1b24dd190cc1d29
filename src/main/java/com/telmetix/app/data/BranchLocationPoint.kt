/*
 * One position fix: latitude, longitude, accuracy in meters, and capture time as a UTC string.
 */
package com.telmetix.app.data

data class BranchLocationPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double,
    val capturedAtUtc: String,
)
