/*
 * Returns a callback that adds one to refresh on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun refreshIncrementer(refresh: MutableState<Int>): () -> Unit =
    {
        val current = refresh.value
        refresh.value = current + 1
    }
