/*
 * Sets the part's method, then writes an explicit JSON null for cashRegisterId, so any register
 * picked before is cleared.
 */
package com.telmetix.app

import com.google.gson.JsonNull
import com.google.gson.JsonObject

internal class MethodEdit(
    private val method: Long
) : Function1<JsonObject, Unit> {
    override fun invoke(editPart: JsonObject) {
        editPart.addProperty("method", method)
        editPart.add("cashRegisterId", JsonNull.INSTANCE)
    }
}
