/*
 * Creates a new observable Boolean Compose state that starts as true on each invocation.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object DashboardCarouselPausedInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
