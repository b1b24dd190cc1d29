/*
 * Composable lazy-list item content that shows fixed text in the default style, the plain
 * counterpart of the error-colored item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ServiceFieldVisitsText(
    private val text: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text = text)
    }
}
