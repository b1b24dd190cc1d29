/*
 * Renders the SQL databases section: a title, a tenant picker button with its dropdown, any error
 * message, and a spinner while results are pending. All state comes from MutableState holders
 * passed in and shared with the helper classes. menu controls whether the dropdown is open, tenant
 * holds the selected id with null meaning all databases, and tenants supplies the rows. The button
 * is disabled while tenants is empty, so the menu cannot be opened then.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.google.gson.JsonObject

internal class ServerResourcesItem(
    private val menu: MutableState<Boolean>,
    private val tenants: MutableState<List<JsonObject>>,
    private val tenant: MutableState<Long?>,
    private val sqlError: MutableState<String?>,
    private val sql: MutableState<JsonObject?>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "SQL veritabanları",
            style = MaterialTheme.typography.titleLarge,
        )
        Box {
            // remember keeps one OpenMenuAction instance across recompositions instead of building
            // a new callback each time.
            TextButton(
                onClick = remember { OpenMenuAction(menu) },
                enabled = tenants.value.isNotEmpty(),
                content = { TenantButtonLabel(tenants, tenant)() },
            )
            DropdownMenu(
                expanded = menu.value,
                onDismissRequest = remember { CloseMenuAction(menu) },
                content = { TenantDropdownContent(tenant, menu, tenants)() },
            )
        }
        // The error text appears whenever sqlError is set, whatever sql holds, and it also
        // suppresses the spinner below.
        sqlError.value?.let { message ->
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Still loading: no result and no error yet.
        if (sql.value == null && sqlError.value == null) {
            CircularProgressIndicator()
        }
    }
}
