/*
 * Fills a dropdown menu with one "all customers" entry followed by one entry per element of
 * result.customers, in list order. Each entry's click handler is built from the shared
 * selectedCustomer and customerMenu states, so choosing an item updates state that the surrounding
 * screen also reads.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.app.data.ServiceRequestManagement

internal class CustomerMenuContent(
    private val selectedCustomer: MutableState<Long?>,
    private val customerMenu: MutableState<Boolean>,
    private val result: ServiceRequestManagement,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The handler is remembered with both state holders as keys, so recomposition reuses one
        // instance until either holder changes.
        DropdownMenuItem(text = { Text("Tüm müşteriler") }, onClick = remember(selectedCustomer, customerMenu) { CustomerNoneClick(selectedCustomer, customerMenu) })
        // Keying on customer as well gives each row its own remembered handler bound to that row's
        // customer.
        result.customers.forEach { customer -> DropdownMenuItem(text = { CustomerItemLabel(customer) }, onClick = remember(selectedCustomer, customer, customerMenu) { CustomerPickClick(customer, selectedCustomer, customerMenu) }) }
    }
}
