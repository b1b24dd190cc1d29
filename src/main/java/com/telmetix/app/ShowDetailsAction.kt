/*
 * Click handler that sets the shared details flag to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowDetailsAction(private val details: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        details.value = true
    }
}
