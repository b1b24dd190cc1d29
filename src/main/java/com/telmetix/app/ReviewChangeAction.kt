/*
 * Replaces every review entry whose key equals this line's key with purchaseIdentity(line, chosen
 * object). The new value is built from the captured line, not from the current entry.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class ReviewChangeAction(
    private val line: DocumentLineState,
    private val review: MutableState<List<DocumentLineState>>
) : (JsonObject) -> Unit {
    override fun invoke(it: JsonObject) {
        review.value = review.value.map { value ->
            if (value.key == line.key) {
                purchaseIdentity(line, it)
            } else {
                value
            }
        }
    }
}
