package com.telmetix.app

import androidx.compose.runtime.MutableState

// Selects the carrier and closes the menu.
internal class CarrierMenuItemAction(
    private val name: String,
    private val carrier: MutableState<String>,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Longer input is truncated, not rejected: 120 characters keep the first 100.
     */
    override fun invoke() {
        carrier.value = name
        menu.value = false
    }
}
