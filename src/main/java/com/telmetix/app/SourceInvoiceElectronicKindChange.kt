/*
 * Writes the chosen kind number into the JSON values as a numeric electronicKind property.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SourceInvoiceElectronicKindChange(
    private val kind: Long
) : (JsonObject) -> Unit {
    override fun invoke(values: JsonObject) {
        values.addProperty("electronicKind", kind)
    }
}
