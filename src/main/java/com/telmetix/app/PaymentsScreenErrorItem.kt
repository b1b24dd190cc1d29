/*
 * Lazy-list item that shows, in a banner, the fixed error message captured at construction.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PaymentsScreenErrorItem(private val message: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        ErrorBanner(message)
    }
}
