/*
 * Produces a fresh Compose int state whose starting value is 20.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object PageSizeState : Function0<MutableIntState> {
    override fun invoke(): MutableIntState = mutableIntStateOf(20)
}
