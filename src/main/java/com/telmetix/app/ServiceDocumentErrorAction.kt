/*
 * A no-argument failure callback built around the screen's error text state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceDocumentErrorAction(private val errorState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        return
    }
}
