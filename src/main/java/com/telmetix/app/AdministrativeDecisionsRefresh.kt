/*
 * Renders a row-scoped text button that adds one to the refresh counter through RefreshAction,
 * enabled only when neither loading nor submitting is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class AdministrativeDecisionsRefresh(
    private val refresh: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val submitting: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The action holds the MutableIntState itself, so building it once still lets every click
        // update the current counter.
        val function = remember { RefreshAction(refresh) }
        // Reading both flags here makes the button recompose when either one changes.
        TextButton(
            enabled = !loading.value && !submitting.value,
            onClick = function
        ) {}
    }
}
