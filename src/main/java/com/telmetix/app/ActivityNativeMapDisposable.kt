/*
 * Tears down a map view when a Compose effect is disposed: it removes the lifecycle observer
 * first, then pauses, stops and destroys the view, in that order.
 */
package com.telmetix.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.maplibre.android.maps.MapView

internal class ActivityNativeMapDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val view: MapView,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        view.onPause()
        view.onStop()
        view.onDestroy()
    }
}
