/*
 * Stores the typed brand in shared state, keeping only its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketDeviceBrandSetter(
    private val deviceBrand: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        deviceBrand.value = it.take(100)
    }
}
