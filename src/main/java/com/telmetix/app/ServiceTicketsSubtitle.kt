/*
 * Shows a muted lazy-list subtitle whose wording depends on whether the permission set holds
 * Service.Tickets.ViewAll. It reads as the active branch's service jobs with that permission and
 * as jobs assigned to the user without it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ServiceTicketsSubtitle(
    private val permissions: Set<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(
        if (permissions.contains("Service.Tickets.ViewAll")) "Aktif şubenin servis işleri" else "Size atanmış işler",
        color = Muted,
        )
    }
}
