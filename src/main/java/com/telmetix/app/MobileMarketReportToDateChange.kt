/*
 * Stores the new end date string unchanged and resets page to 1, so paging restarts.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportToDateChange(
    private val to: MutableState<String>,
    private val page: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        this.to.value = it
        this.page.value = 1
    }
}
