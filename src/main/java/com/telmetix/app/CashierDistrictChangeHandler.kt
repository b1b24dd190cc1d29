/*
 * Writes each district edit into state, keeping at most its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierDistrictChangeHandler(
    private val district: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.district.value = it.take(100)

    }
}
