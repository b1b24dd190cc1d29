/*
 * Reports the picked object to the callback first, then sets open to false so the picker closes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class PurchaseSelectPick(
    private val selected: (JsonObject) -> Unit,
    private val p: JsonObject,
    private val open: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selected(p)
        open.value = false
    }
}
