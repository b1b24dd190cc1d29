/*
 * Label composable for the tenant picker button, read from the shared tenants list and tenant
 * selection.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

// Shows the selected tenant's name, or the all-databases label when nothing matches.
internal class TenantButtonLabel(
    private val tenants: MutableState<List<JsonObject>>,
    private val tenant: MutableState<Long?>,
) {
    @Composable
    operator fun invoke() {
        // firstOrNull takes the first row whose "id" equals tenant.value, so if ids are duplicated
        // the earliest row's name is shown.
        val selected =
            tenants.value.firstOrNull { row -> sId(row, "id") == tenant.value }
        Text(
            text = selected?.let { row -> sText(row, "name") } ?: "Tüm veritabanları",
        )
    }
}
