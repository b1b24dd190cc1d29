/*
 * Zero-argument action that forwards its close callback and five screen states unchanged, in
 * constructor order, to back; all of the work happens in back.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class NativePriceMatrixScreenBackAction(
    private val close: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val receipt: MutableState<String>,
    private val editing: MutableState<Long>,
    private val applyingAll: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        back(close, busy, receipt, editing, applyingAll, error)
    }
}
