/*
 * Stores the create-customer flag from a Boolean callback and can clear the chosen customer.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CreateCustomerToggle(private val createCustomer: MutableState<Boolean>, private val selectedCustomer: MutableState<Long?>) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        createCustomer.value = value
        // Turning creation on drops any chosen existing customer; turning it off leaves the
        // selection as it is.
        if (value) selectedCustomer.value = null
    }
}
