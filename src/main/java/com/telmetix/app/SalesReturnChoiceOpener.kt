/*
 * Opens the screen for choosing how to create a sales return, after first clearing any return
 * customer that was picked before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesReturnChoiceOpener(
    private val returnCustomerId: MutableState<Long?>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        returnCustomerId.value = null
        screen.value = Screen.SalesReturnCreateChoice
    }
}
