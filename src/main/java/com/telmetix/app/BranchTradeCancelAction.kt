/*
 * Stores a reason-required cancel TradeAction aimed at the trade's cancel path in the confirm
 * state through setConfirm.
 */
package com.telmetix.app

/** Asks for confirmation before sending a cancel request. */
internal class BranchTradeCancelAction(
    private val destination: BranchTradeRoute,
    private val confirm: androidx.compose.runtime.MutableState<TradeAction?>
) : () -> Unit {
    override operator fun invoke() {
        // The cast throws ClassCastException unless destination is a Trade route.
        setConfirm(confirm, TradeAction("İptal talebi gönder", "/${(destination as BranchTradeRoute.Trade).id}/cancel", reasonRequired = true))
    }
}
