/*
 * Composable list-item content that renders one fixed string as Text and ignores the LazyItemScope
 * it receives.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ServiceSmsTextItem(private val text: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(text = text)
    }
}
