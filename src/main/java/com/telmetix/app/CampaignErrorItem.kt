/*
 * Renders one lazy-list item as the given text in the Material theme's error colour, setting error
 * rows apart from plain ones.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CampaignErrorItem(
    private val text: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text, color = MaterialTheme.colorScheme.error)
    }
}
