/*
 * Holds JSON rows with load state; the defaults mean loading, with no rows and no error yet.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private data class DatedRows(
    val rows: List<JsonObject> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
)
