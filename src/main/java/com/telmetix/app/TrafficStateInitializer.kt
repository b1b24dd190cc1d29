/*
 * Builds a new Compose mutable Boolean state starting at false on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object TrafficStateInitializer : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
