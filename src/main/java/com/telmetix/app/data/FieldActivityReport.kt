package com.telmetix.app.data

/**
 * Activity rows for one day, with the personnel choices listed alongside.
 */
data class FieldActivityReport(
    val day: String,
    val rows: List<FieldActivityEntry>,
    val personnelOptions: List<FieldActivityOption>
)
