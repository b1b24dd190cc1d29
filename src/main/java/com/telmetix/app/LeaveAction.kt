/*
 * Wraps the top-level leave call as a no-argument function for use as onClick, passing all four
 * captured values unchanged on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class LeaveAction(
    private val initialId: String?,
    private val back: () -> Unit,
    private val submitting: MutableState<Boolean>,
    private val selected: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        leave(initialId, back, submitting, selected)
    }
}
