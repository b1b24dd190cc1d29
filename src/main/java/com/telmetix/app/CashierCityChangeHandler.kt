/*
 * Writes each city edit into state, keeping its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierCityChangeHandler(
    private val city: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.city.value = it.take(100)

    }
}
