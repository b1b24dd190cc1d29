/*
 * A no-argument callback that sets the shared choosingCustomer flag to true on every call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ChooseCustomerAction(private val choosingCustomer: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        choosingCustomer.value = true
    }
}
