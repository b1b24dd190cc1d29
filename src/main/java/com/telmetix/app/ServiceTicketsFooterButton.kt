/*
 * Lazy-list footer item with one text button that runs ToggleDeletedAction on the deleted state
 * and takes its label from DeletedFilterLabel.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiTextButton

internal class ServiceTicketsFooterButton(
    private val deleted: MutableState<Boolean>,
    private val loading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading loading.value here disables the button while loading and recomposes it when
        // loading changes.
        KobiTextButton(ToggleDeletedAction(deleted), enabled = !loading.value) { DeletedFilterLabel(deleted) }
    }
}
