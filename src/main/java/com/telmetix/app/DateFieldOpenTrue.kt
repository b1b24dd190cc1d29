/*
 * Callback that sets the shared open flag to true; it is the counterpart of DateFieldOpenFalse.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DateFieldOpenTrue(
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit { open.value = true }
}
