/*
 * Calls close only when busy is false, so a busy state blocks closing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CloseOnNotBusy(private val close: () -> Unit, private val busy: MutableState<Boolean>) : () -> Unit { override fun invoke() { if (!busy.value) close() } }
