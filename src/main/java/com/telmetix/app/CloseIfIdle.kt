package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Close action that only closes while not busy. */
private class CloseIfIdle(private val close: () -> Unit, private val busy: MutableState<Boolean>) : () -> Unit {
    /**
     * A close request made while busy is dropped, not deferred until idle.
     */
    override fun invoke() {
        if (!busy.value) close()
    }
}
