/*
 * Click handler that raises the shared create flag and never lowers it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CashScreenCreateClick(
    private val create: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        create.value = true
    }
}
