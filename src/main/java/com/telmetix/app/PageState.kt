/*
 * Produces a fresh Compose int state whose starting value is 1.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object PageState : Function0<MutableIntState> {
    override fun invoke(): MutableIntState = mutableIntStateOf(1)
}
