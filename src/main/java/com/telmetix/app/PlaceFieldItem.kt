/*
 * Wraps RegisterPicker in a form field whose error appears only after a save attempt. Once
 * attemptedDocumentSave is true, the error shows unless placeId equals the "id" of some entry in
 * invoiceRegisters.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class PlaceFieldItem(
    private val invoiceRegisters: List<JsonObject>,
    private val attemptedDocumentSave: MutableState<Boolean>,
    private val placeId: MutableState<Long?>,
    private val currencyCode: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        val placeError = when (attemptedDocumentSave.value) {
            // An empty invoiceRegisters list makes any() false, so it always gives the error.
            true -> if (invoiceRegisters.any { it.long("id") == placeId.value }) null else "Ödeme için kasa seçin."
            false -> null
        }
        MobileFormField(
            error = placeError,
            null,
            content = { RegisterPicker(invoiceRegisters, placeId, currencyCode)() }
        )
    }
}
