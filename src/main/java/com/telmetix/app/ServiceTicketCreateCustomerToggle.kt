/*
 * Switches between picking an existing customer and typing a new one. Switching on fills a blank
 * new-customer name from the search query and resets the customer and asset ids to 0.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketCreateCustomerToggle(
    private val createCustomer: MutableState<Boolean>,
    private val customerName: MutableState<String>,
    private val query: MutableState<String>,
    private val customer: MutableState<Long>,
    private val asset: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        createCustomer.value = !createCustomer.value
        if (createCustomer.value) {
            if (customerName.value.isBlank()) customerName.value = query.value
            customer.value = 0L
            asset.value = 0L
        }
    }
}
