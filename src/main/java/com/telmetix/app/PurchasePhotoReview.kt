package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/** Edits of the rows read from a purchase photo: a changed row replaces the row with its key. */
internal object ReviewEdits {
    fun change(review: MutableState<List<DocumentLineState>>, line: DocumentLineState) {
        review.value = review.value.map { if (it.key == line.key) line else it }
    }
}

/** The lines of a quotation draft as they stand. */
internal fun currentLines(lines: MutableState<List<JsonObject>>): List<JsonObject> = lines.value

/** Replaces the lines of a quotation draft. */
internal fun setLines(lines: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    lines.value = value
}
