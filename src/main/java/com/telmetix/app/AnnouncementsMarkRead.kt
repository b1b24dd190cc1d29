/*
 * Click action that copies the row's "id" into the shared markId state, reading it only when
 * invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class AnnouncementsMarkRead(
    private val row: JsonObject,
    private val markId: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        markId.value = row.get("id").asLong
    }
}
