/*
 * Builds the dropdown body. It shows a fixed all-databases item that clears the selection, then
 * one item per tenant row that selects that row. Every item closes the menu through the shared
 * menu state.
 */
package com.telmetix.app

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.google.gson.JsonObject

internal class TenantDropdownContent(
    private val tenant: MutableState<Long?>,
    private val menu: MutableState<Boolean>,
    private val tenants: MutableState<List<JsonObject>>,
) {
    @Composable
    operator fun invoke() {
        DropdownMenuItem(
            text = { Text(text = "Tüm veritabanları") },
            onClick =
                remember(tenant) { ClearTenantAndCloseMenu(tenant, menu) },
        )
        // Row actions are created anew on each recomposition, unlike the clear action, which is
        // remembered and keyed on tenant.
        tenants.value.forEach { row ->
            DropdownMenuItem(
                text = { TenantRowText(row)() },
                onClick = SelectTenantAndCloseMenu(row, tenant, menu),
            )
        }
    }
}
