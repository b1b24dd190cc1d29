/*
 * Picks the trailing content of a row from the create-customer flag: CancelIcon while the flag is
 * on, and the new-customer text otherwise.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ServiceTicketCustomerToggleIcon(private val createCustomer: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
    if (createCustomer.value) CancelIcon() else Text("+ Yeni müşteri")
}
}
