/*
 * Flips the shared Compose boolean on each call, so it fits any no-argument callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class InfoCardExpandToggle(
    private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
