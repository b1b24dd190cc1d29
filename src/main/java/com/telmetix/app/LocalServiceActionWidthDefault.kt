package com.telmetix.app

import androidx.compose.ui.unit.Dp

// Default for the service action width composition local: no width is provided.
internal object LocalServiceActionWidthDefault : () -> Dp? {
    /**
     * Always returns null; no fallback width is computed here.
     */
    override fun invoke(): Dp? {
        return null
    }
}
