/*
 * Wraps a fixed message as lazy-list item content; each composition of the item draws it with
 * ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.functions.Function3

internal class PersonnelScreenErrorItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        ErrorBanner(message)
    }
}
