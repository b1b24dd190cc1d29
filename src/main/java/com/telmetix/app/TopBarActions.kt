/*
 * Adds the create and edit buttons to a top bar row. Each button sets the shared route to editing
 * mode and clears the shared message, and both are disabled while loading.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.AdminDetail
import com.telmetix.app.data.AdminList

@Composable
fun RowScope.TopBarActions(
    route: MutableState<AdminRoute>,
    message: MutableState<String?>,
    loading: Boolean,
    id: Long?,
    area: AdminArea,
    listing: AdminList?,
    detail: AdminDetail?
) {
    // Create appears only outside editing, with no id and a listing that allows creation. The new
    // route carries no id, which AdminTitle shows as the create title.
    if (!route.value.editing && id == null && listing?.canCreate == true) {
        TextButton(
            onClick = {
                route.value = AdminRoute(area, editing = true)
                message.value = null
            },
            enabled = !loading
        ) { CreateLabel() }
    }
    // Edit passes the current id with editing set to true. If id is null while detail allows
    // editing, both buttons can appear together.
    if (!route.value.editing && detail?.canEdit == true) {
        TextButton(
            onClick = {
                route.value = AdminRoute(area, id, true)
                message.value = null
            },
            enabled = !loading
        ) { EditLabel() }
    }
}
