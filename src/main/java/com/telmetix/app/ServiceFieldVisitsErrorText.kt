/*
 * Composable lazy-list item content that shows fixed text in the Material theme's error color; the
 * text is given once at construction.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ServiceFieldVisitsErrorText(
    private val text: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.error
        )
    }
}
