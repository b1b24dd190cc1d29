/*
 * Callback that sets the shared open flag to false; it is the counterpart of DateFieldOpenTrue.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DateFieldOpenFalse(
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit { open.value = false }
}
