/*
 * Sets the shared branch-trade route state to Trades each time it is invoked, with no arguments.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OpenTradesRoute(
    private val branchTrade: MutableState<BranchTradeRoute>,
) : () -> Unit {

    override fun invoke() {
        branchTrade.value = BranchTradeRoute.Trades
    }
}
