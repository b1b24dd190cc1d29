/*
 * Click callback that, when invoked, stores its fixed row into target.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

class SelectRowAction(
    private val row: JsonObject,
    private val target: MutableState<JsonObject>,
) : () -> Unit {
    override fun invoke() {
        target.value = row
    }
}
