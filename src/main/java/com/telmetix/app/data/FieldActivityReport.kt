package com.telmetix.app.data

/**
 * Activity rows for one day, with the personnel choices listed alongside.
 */
data class FieldActivityReport(
    val day: String,
    val rows: List<FieldActivityEntry>,
    val personnelOptions: List<FieldActivityOption>,
    val summaries: List<FieldActivitySummary> = emptyList()
) {
    val entries get() = rows
}

/** One team's counts for the day: planned and completed visits, people tracked, days closed. */
data class FieldActivitySummary(val name: String, val planned: Int, val completed: Int, val tracking: Int, val closed: Int)
