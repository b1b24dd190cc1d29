/*
 * Result of a Compose disposable effect. On dispose it removes the touch-exploration listener from
 * the accessibility manager, so it stops getting state changes.
 */
package com.telmetix.app

import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.DisposableEffectResult

private class TouchExplorationDisposable(
    private val accessibility: AccessibilityManager,
    private val listener: AccessibilityManager.TouchExplorationStateChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        accessibility.removeTouchExplorationStateChangeListener(listener)
    }
}
