/*
 * Saves a collection visit by closing the confirmation, building a JSON payload from payment
 * method, amount and note, and passing it to saveVisit as a collection. Navigating back and the
 * changed callback run only after the save returns without throwing; any exception's message goes
 * into the error state instead.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.math.BigDecimal

class SalesVisitCollectionSaveAction(
    private val customer: JsonObject,
    private val permissions: Set<String>,
    private val back: () -> Unit,
    private val changed: () -> Unit,
    private val confirm: MutableState<Boolean>,
    private val value: BigDecimal,
    private val payment: MutableIntState,
    private val note: MutableState<String>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Done before the try so the dialog closes whether the save succeeds or fails.
        setSalesVisitCollectionConfirm(confirm, false)
        try {
            val payload = JsonObject()
            payload.addProperty("paymentMethod", getSalesVisitCollectionPayment(payment))

            payload.addProperty("amountTry", value)
            payload.addProperty("note", getSalesVisitCollectionNote(note))
            saveVisit(customer, permissions, "collection", payload)
            back()
            changed()
        } catch (exception: Exception) {
            setSalesVisitCollectionError(error, exception.message)
        }
    }
}
