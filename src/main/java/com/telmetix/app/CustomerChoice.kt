/*
 * Finds the customer with the chosen id in the list and applies its details to the quotation form
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal class CustomerChoice(private val customers: List<JsonObject>, private val values: MutableState<JsonObject>) : (Long) -> Unit {
    override fun invoke(customerId: Long) {
        // first throws NoSuchElementException when no customer in the list has this id.
        val customer = customers.first { sId(it, "id") == customerId }
        changeQuotationForm(values, CustomerChange(customerId, customer))
    }

}
