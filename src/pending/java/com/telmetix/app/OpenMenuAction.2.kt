/*
 * Click callback that opens the dropdown by setting the shared menu flag to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
