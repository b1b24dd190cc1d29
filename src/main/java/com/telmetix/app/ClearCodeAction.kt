/*
 * Clears the issued download code by setting its shared state to null when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.IssuedFieldDownloadCode

private class ClearCodeAction(
    private val codeState: MutableState<IssuedFieldDownloadCode?>
) : Function0<Unit> {
    override fun invoke() {
        codeState.value = null
    }
}
