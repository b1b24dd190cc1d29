/*
 * Builds a lazy-list item that hands the shipping flag, a fixed label and the enabled setting to
 * SocialToggle, then writes each value its callback passes back into the shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SocialMediaShippingItem(
    private val enabled: Boolean,
    private val shipping: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading the state during composition makes this item recompose whenever the flag
        // changes.
        val value = shipping.value
        SocialToggle("Ücretsiz kargo", value, enabled) {
            shipping.value = it
        }
    }
}
