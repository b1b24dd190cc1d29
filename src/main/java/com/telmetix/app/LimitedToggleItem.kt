/*
 * Binds a toggle for limited stock to a shared boolean, writing each on or off change back to it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LimitedToggleItem(
    private val enabled: Boolean,
    private val limited: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SocialToggle("Sınırlı Stok", limited.value, enabled) { limited.value = it }
    }
}
