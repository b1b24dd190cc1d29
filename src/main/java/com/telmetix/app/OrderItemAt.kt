/*
 * Returns the entry at an index of the order state's current list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OrderItemAt(
    private val order: MutableState<List<String>>,
) : (Int) -> String {
    override fun invoke(index: Int): String = order.value[index]
}
