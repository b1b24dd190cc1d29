/*
 * Writes the captured amount into a part's JSON under "amount", replacing any earlier value.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import java.math.BigDecimal

internal class AmountEdit(
    private val amount: BigDecimal
) : Function1<JsonObject, Unit> {
    override fun invoke(editPart: JsonObject) {
        editPart.addProperty("amount", amount)
    }
}
