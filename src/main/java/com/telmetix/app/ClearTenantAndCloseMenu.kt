/*
 * Click action that resets the selected tenant to null, meaning all databases, and closes the
 * dropdown.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ClearTenantAndCloseMenu(
    private val tenant: MutableState<Long?>,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tenant.value = null
        menu.value = false
    }
}
