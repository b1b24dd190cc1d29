/*
 * Callback that forwards each picked condition code to setDestinationCondition, along with the
 * state it was built with.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class /* Compose Anonymous function */StockTransferDestinationConditionSetter(
    private val destinationConditionState: MutableState<Int>,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        setDestinationCondition(
            destinationConditionState = destinationConditionState,
            condition = it,
        )
    }
}
