/*
 * Renders one lazy-list item as the given text with default styling, the plain counterpart of the
 * error-coloured item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CampaignPlainItem(
    private val text: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text)
    }
}
