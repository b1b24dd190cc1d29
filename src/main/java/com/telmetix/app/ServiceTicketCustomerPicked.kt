/*
 * Besides storing the picked id, it resets the asset id to 0 and empties the phone, address and
 * serial text, so earlier values are not kept for the newly chosen customer.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Selects a customer and clears its dependent fields. */
internal class ServiceTicketCustomerPicked(
    private val customer: MutableState<Long>,
    private val asset: MutableState<Long>,
    private val contactPhone: MutableState<String>,
    private val serviceAddress: MutableState<String>,
    private val serialNumber: MutableState<String>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        customer.value = id
        asset.value = 0L
        contactPhone.value = ""
        serviceAddress.value = ""
        serialNumber.value = ""
    }
}
