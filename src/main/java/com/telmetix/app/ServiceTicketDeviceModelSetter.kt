/*
 * Stores the typed model in shared state, keeping only its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketDeviceModelSetter(
    private val deviceModel: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        deviceModel.value = it.take(100)
    }
}
