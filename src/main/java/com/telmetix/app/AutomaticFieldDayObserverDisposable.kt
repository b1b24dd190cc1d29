/*
 * Cleanup result for a DisposableEffect: when the effect leaves composition, dispose removes the
 * observer from its owner's lifecycle.
 */
package com.telmetix.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AutomaticFieldDayObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer as LifecycleObserver)
    }
}
