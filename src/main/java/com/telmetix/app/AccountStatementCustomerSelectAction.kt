/*
 * Reacts to a customer chosen in the search list by reading its id and making it the selection.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class AccountStatementCustomerSelectAction(
    private val selected: MutableState<Long>,
    private val statement: MutableState<JsonObject?>
) : (JsonObject) -> Unit {
    override fun invoke(customer: JsonObject) {
        val customerId = customer.long("id")
        // Picking the same customer again keeps the loaded statement; a different id clears it
        // before switching.
        if (selected.value != customerId) {
            statement.value = null
            selected.value = customerId
        }
    }
}
