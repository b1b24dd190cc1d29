/*
 * Binds a labelled toggle to a shared boolean state that sets whether product description and
 * features are included.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class FeaturesToggleItem(
    private val enabled: Boolean,
    private val showFeatures: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Every change, on or off, is written straight back.
        SocialToggle("Ürün açıklaması ve özellikleri eklensin", showFeatures.value, enabled) { showFeatures.value = it }
    }
}
