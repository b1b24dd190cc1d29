/*
 * A callback that stores this row's id in the caller's detail state when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SelectRow(
    private val row: JsonObject,
    private val detail: MutableState<Long?>,
) : Function0<Unit> {
    override fun invoke() {
        detail.value = row.long("id")
    }
}
