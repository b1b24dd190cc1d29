/*
 * Lazy-list row holding the ticket list's action buttons. A retry button increments the refresh
 * counter. A create button sets the creating flag, and it appears only when the permission set
 * holds Service.Tickets.Create. Both buttons are disabled while loading, and create additionally
 * requires that no cached timestamp is set and that the day is not read-only.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton

internal class ServiceTicketsRowContent(
    private val permissions: Set<String>,
    private val dayReadOnly: Boolean,
    private val refresh: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val creating: MutableState<Boolean>,
    private val cachedAt: MutableState<Long?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Retry stays usable for a cached list; only loading disables it.
            KobiOutlinedButton(ServiceTicketsRefreshAction(refresh), enabled = !loading.value) { ServiceTicketsRetryLabel() }
            // This is an exact string match; without that permission, the create button is not
            // composed at all.
            if (permissions.contains("Service.Tickets.Create")) {
                // Creating is only possible with a live (non-cached) list
                KobiOutlinedButton(ServiceTicketsCreateAction(creating), enabled = cachedAt.value == null && !loading.value && !dayReadOnly) { ServiceTicketsCreateLabel() }
            }
        }
    }
}
