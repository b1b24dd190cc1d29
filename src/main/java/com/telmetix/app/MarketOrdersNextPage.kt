/*
 * Sets page to the loaded response's page plus one, so repeated taps before a reload land on the
 * same page.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MarketOrderPage

internal class MarketOrdersNextPage(
    private val response: MarketOrderPage,
    private val page: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        page.value = response.page + 1
    }
}
