/*
 * Sets a part's "cashRegisterId" to the captured id, overwriting any earlier value.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class CashRegisterEdit(
    private val cashRegisterId: Long
) : Function1<JsonObject, Unit> {
    override fun invoke(editPart: JsonObject) {
        editPart.addProperty("cashRegisterId", cashRegisterId)
    }
}
