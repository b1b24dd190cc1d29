/*
 * Creates a new observable nullable string state that starts as null on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object MarketOrderDetailActionState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> =
        mutableStateOf<String?>(null)
}
