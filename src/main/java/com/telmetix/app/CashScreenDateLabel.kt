/*
 * Builds a lazy-list item showing a fixed heading followed by the current date state's value.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun CashScreenDateLabel(date: MutableState<String>): @Composable LazyItemScope.() -> Unit =
    {
        SectionLabel("GÜNLÜK HAREKETLER · ${date.value}")
    }
