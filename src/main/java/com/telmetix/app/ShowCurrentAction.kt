/*
 * Callback that sets the historical flag to false, selecting the current view.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ShowCurrentAction(
    private val historical: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        historical.value = false
    }
}
