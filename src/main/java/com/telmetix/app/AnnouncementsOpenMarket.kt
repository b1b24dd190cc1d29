/*
 * Binds one market id to the opener so it can run as a no-argument action.
 */
package com.telmetix.app

internal class AnnouncementsOpenMarket(
    private val openMarket: (String) -> Unit,
    private val marketId: String,
) : () -> Unit {
    override fun invoke() {
        openMarket(marketId)
    }
}
