/*
 * Resets the signature pad by clearing finished strokes and the in-progress stroke and withdrawing
 * confirmation, usable as a plain () -> Unit callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class SignatureClearAll(
    private val strokes: MutableState<List<List<Offset>>>,
    private val current: MutableState<List<Offset>>,
    private val confirmed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        strokes.value = emptyList()
        current.value = emptyList()
        confirmed.value = false
    }
}
