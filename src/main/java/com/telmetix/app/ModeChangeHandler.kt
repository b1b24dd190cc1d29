/*
 * A field change callback that passes each new value to writeMode with the held state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ModeChangeHandler(
    private val modeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = writeMode(modeState, it)
}
