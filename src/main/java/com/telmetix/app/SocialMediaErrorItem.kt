/*
 * Shows a fixed message as a lazy-list item in the current Material theme's error colour; the
 * scope argument goes unused.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SocialMediaErrorItem(
    private val text: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text, color = MaterialTheme.colorScheme.error)
    }
}
