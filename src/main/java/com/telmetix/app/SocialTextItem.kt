/*
 * Renders a fixed string as a plain Text row inside a lazy list, and the item scope is not used.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SocialTextItem(
    private val text: String
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(text)
    }
}
