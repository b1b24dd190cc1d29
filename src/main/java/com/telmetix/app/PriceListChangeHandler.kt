/*
 * Writes the chosen price list id into shared state as is, with no check.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Stores selected price list. */
internal class PriceListChangeHandler(private val priceList: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(it: Long) {
        priceList.value = it
    }
}
