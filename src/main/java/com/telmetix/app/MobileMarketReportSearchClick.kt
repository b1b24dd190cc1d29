/*
 * Resets page to 1 and increments refresh, so a search always restarts from the first page.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportSearchClick(
    private val page: MutableState<Int>,
    private val refresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        this.page.value = 1
        this.refresh.value = this.refresh.value + 1
    }
}
