/*
 * Adapts a switch's Boolean callback: each call hands form and a UseAsWarehouseChange carrying the
 * new value to change.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class UseAsWarehouseToggle(
    private val form: MutableState<JsonObject?>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
      change(form, UseAsWarehouseChange(checked))
    }
}
