/*
 * Appends a new default BranchTradeLine to the shared lines state when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AddLineAction(private val linesState: MutableState<List<BranchTradeLine>>) :
    () -> Unit {
    override fun invoke() {
        linesState.value += BranchTradeLine()
    }
}
