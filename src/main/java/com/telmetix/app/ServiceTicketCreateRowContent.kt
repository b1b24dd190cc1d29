/*
 * Lays out one row of the service ticket form. It holds a customer picker filling the spare width,
 * and beside it a new-customer button for users holding the create permission. Both controls are
 * gated by busy and the locked day, and the picker is also disabled while createCustomer is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiTextButton

/**
 * Every state is passed in as an object, so writes the handlers make are seen by any other code
 * holding the same state.
 */
internal class ServiceTicketCreateRowContent(
    private val permissions: Set<String>,
    private val dayLocked: Boolean,
    private val customers: List<JsonObject>,
    private val createCustomer: MutableState<Boolean>,
    private val customer: MutableState<Long>,
    private val busy: MutableState<Boolean>,
    private val asset: MutableState<Long>,
    private val contactPhone: MutableState<String>,
    private val serviceAddress: MutableState<String>,
    private val serialNumber: MutableState<String>,
    private val customerName: MutableState<String>,
    private val query: MutableState<String>
) {
    @Composable
    /** Renders the internal customer row. */
    operator fun invoke() {
        // spacedBy(8.dp) puts an 8dp gap between the picker and the button.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the picker all the width the button leaves, or the whole row when
            // the button is hidden.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // requiredLabel gets !createCustomer.value as its second argument, and the picker
                // turns off while busy, on a locked day, or while createCustomer is true.
                ServiceChoicePicker(
                    label = requiredLabel("Müşteri", !createCustomer.value),
                    choices = customers.map { long(it, "id") to text(it, "label") },
                    selectedId = customer.value,
                    enabled = !busy.value && !dayLocked && !createCustomer.value,
                    onSelected = remember {
                        // remember builds this handler once and keeps the state objects it first
                        // received across recompositions.
                        ServiceTicketCustomerPicked(
                            customer = customer,
                            asset = asset,
                            contactPhone = contactPhone,
                            serviceAddress = serviceAddress,
                            serialNumber = serialNumber
                        )
                    }
                )
            }
            // The check is an exact, case-sensitive match on the permission string.
            if (permissions.contains("Sales.Customers.Create")) {
                // The toggle receives createCustomer, customerName, query, customer and asset, and
                // is disabled under the same busy and day-lock conditions as the picker, but not
                // by createCustomer.
                KobiTextButton(remember { ServiceTicketCreateCustomerToggle(createCustomer,customerName,query,customer,asset) }, enabled = !busy.value && !dayLocked) { Text("Yeni müşteri") }
            }
        }
    }
}
