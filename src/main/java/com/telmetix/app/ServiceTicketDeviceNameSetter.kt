/*
 * Stores the typed device name, keeping its first 200 characters, so 250 typed become 200.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketDeviceNameSetter(
    private val deviceName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        deviceName.value = it.take(200)
    }
}
