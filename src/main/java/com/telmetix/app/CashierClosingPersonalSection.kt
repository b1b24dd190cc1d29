/*
 * Lazy-list item that wraps the cashier closing actions in a section card. It passes the preview
 * data, the shared disposition and busy states and the personal string unchanged to
 * CashierClosingActions, so any change those actions make lands in state owned by the caller.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierClosingPreview

private class CashierClosingPersonalSection(
    private val data: CashierClosingPreview,
    private val disposition: MutableState<Int?>,
    private val busy: MutableState<Boolean>,
    private val personal: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CashierSectionCard {
            CashierClosingActions(data, disposition, busy, personal)
        }
    }
}
