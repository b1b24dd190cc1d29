/*
 * Renders a fixed empty-state message, via EmptyState, as one lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.EmptyPeriodItem()
{
    EmptyState("Bu bölümde seçilen döneme ait kayıt yok.")
}
