/*
 * Returned from a DisposableEffect so that leaving composition removes the lifecycle observer from
 * its owner's lifecycle.
 */
package com.telmetix.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
  override fun dispose() {
    owner.lifecycle.removeObserver(observer)
  }
}
