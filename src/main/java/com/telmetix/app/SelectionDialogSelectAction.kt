/*
 * Binds one JsonObject entry to onSelect, so a click on a row selects that exact entry.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SelectionDialogSelectAction(
    private val onSelect: Function1<JsonObject, Unit>,
    private val item: JsonObject,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(item)
    }
}
