/*
 * Increments the refresh counter, so each click yields a new, distinct value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportRefreshClick(
    private val refresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        this.refresh.value = this.refresh.value + 1
    }
}
