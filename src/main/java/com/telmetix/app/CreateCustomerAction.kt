/*
 * A no-argument callback that sets the shared creatingCustomer flag to true on every call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CreateCustomerAction(private val creatingCustomer: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        creatingCustomer.value = true
    }
}
