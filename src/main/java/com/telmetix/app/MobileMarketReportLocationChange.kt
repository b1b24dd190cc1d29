/*
 * Stores the typed location text, keeping at most its first 120 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportLocationChange(
    private val location: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        this.location.value = it.take(120)
    }
}
