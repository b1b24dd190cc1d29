package com.telmetix.app.data

import java.math.BigDecimal

/**
 * Kilometer fields are BigDecimal, whose equals also compares scale, so 12.0 and 12.00 make
 * entries unequal.
 */
data class FieldActivityEntry(
    val id: Long,
    val name: String,
    val start: String?,
    val end: String?,
    val lastDownload: String?,
    val lastSynchronization: String?,
    val transferConfirmed: String?,
    val startKilometers: BigDecimal?,
    val endKilometers: BigDecimal?,
    val planned: Int,
    val completed: Int,
    val cancelled: Int?,
    val rescheduled: Int?,
    val authorizedRefresh: Boolean,
    val status: Int
) {
    /** Each row is one person's day, so its id is the personnel id. */
    val personnel get() = id
}
