/*
 * Click action for one tenant row: it stores the row's "id", read through sId, as the selected
 * tenant, then closes the dropdown.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal class SelectTenantAndCloseMenu(
    private val row: JsonObject,
    private val tenant: MutableState<Long?>,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tenant.value = sId(row, "id")
        menu.value = false
    }
}
