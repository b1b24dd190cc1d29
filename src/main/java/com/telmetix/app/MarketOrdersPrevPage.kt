/*
 * Sets page to the loaded response's page minus one, counting from the response rather than the
 * current page state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MarketOrderPage

internal class MarketOrdersPrevPage(
    private val response: MarketOrderPage,
    private val page: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        page.value = response.page - 1
    }
}
