/*
 * Stores the typed product text, keeping at most its first 300 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportProductChange(
    private val product: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        this.product.value = it.take(300)
    }
}
