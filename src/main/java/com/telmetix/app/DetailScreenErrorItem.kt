/*
 * Lets a fixed error message act as the body of a lazy-list item: it renders the message with
 * ErrorBanner and ignores the item scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Hata mesajını liste öğesi olarak gösterir.
 */
private class DetailScreenErrorItem(
    private val message: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit {
        ErrorBanner(message)
    }
}
