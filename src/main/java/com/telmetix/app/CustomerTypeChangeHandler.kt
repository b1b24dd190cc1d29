/*
 * Writes the chosen customer type id into shared state as is, with no check.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Stores selected customer type. */
internal class CustomerTypeChangeHandler(private val customerType: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(it: Long) {
        customerType.value = it
    }
}
