/*
 * Holds a list's search text, selected index and loaded rows as Compose state, so any composition
 * that reads them updates when they change.
 */
package com.telmetix.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue

class RecordListFilterState(query: String = "", selection: Int = 0) {
    var query by mutableStateOf(query)
    var selection by mutableIntStateOf(selection)
    // The loaded rows of a list that filters itself (the vehicles' list reads them as `records`).
    var rows by mutableStateOf(emptyList<com.google.gson.JsonObject>())

    companion object {
        // Only query and selection are saved, in that order, and restore reads them back by index.
        // The rows start again as an empty list.
        val Saver: Saver<RecordListFilterState, Any> = listSaver(
            save = { list -> listOf(list.query, list.selection) },
            restore = { saved -> RecordListFilterState((saved[0] as String), (saved[1] as Int)) },
        )
    }
}
