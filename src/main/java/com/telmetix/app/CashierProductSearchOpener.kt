/*
 * Sets the shared productSearchOpen flag to true each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierProductSearchOpener(private val productSearchOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        productSearchOpen.value = true
    }
}
