package com.telmetix.app

import androidx.compose.runtime.MutableState

// Caps the tracking number at 150 characters.
internal class TrackingTextFilter(
    private val tracking: MutableState<String>,
) : (String) -> Unit {
    /**
     * Pasting 200 characters keeps only the first 150; shorter text passes unchanged.
     */
    override fun invoke(value: String) {
        tracking.value = value.take(150)
    }
}
