package com.telmetix.app

import androidx.compose.runtime.MutableState

// Caps the carrier name at 100 characters.
internal class CarrierTextFilter(
    private val carrier: MutableState<String>,
) : (String) -> Unit {
    /**
     * Longer input is truncated, not rejected: 120 characters keep the first 100.
     */
    override fun invoke(value: String) {
        carrier.value = value.take(100)
    }
}
