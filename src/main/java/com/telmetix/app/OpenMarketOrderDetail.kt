/*
 * Opens the market order detail screen by storing the chosen public id in shared state and then
 * switching the current screen to MarketOrderDetail.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OpenMarketOrderDetail(
    private val selectedPublicId: MutableState<String?>,
    private val screen: MutableState<Screen>,
) : (String) -> Unit {
    override fun invoke(publicId: String) {
        selectedPublicId.value = publicId
        screen.value = Screen.MarketOrderDetail
    }
}
