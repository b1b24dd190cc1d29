/*
 * Chooses the title text: create when editing with no id, edit when editing an existing id,
 * otherwise the detail name or area title.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.AdminDetail

@Composable
fun AdminTitle(
    detail: AdminDetail?,
    editing: Boolean,
    id: Long?,
    area: AdminArea
) {
    Text(
        text = when {
            editing && id == null -> "${area.record} oluştur"
            editing -> "${area.record} düzenle"
            else -> detail?.name ?: area.title
        }
    )
}
