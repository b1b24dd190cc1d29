/*
 * Flips the preview flag each time it runs, reading its current value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class TogglePreviewAction(
    private val preview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        preview.value = !preview.value
    }
}
