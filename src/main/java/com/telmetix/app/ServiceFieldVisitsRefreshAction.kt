/*
 * Click handler that increments a shared refresh counter, so every click writes a new value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceFieldVisitsRefreshAction(
    private val refresh: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        refresh.value = refresh.value + 1
    }
}
