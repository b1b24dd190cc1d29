/*
 * Closes the purchase dialog by setting its shared visibility state to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class HidePurchaseDialog(
    private val showDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDelegate.value = false
    }
}
