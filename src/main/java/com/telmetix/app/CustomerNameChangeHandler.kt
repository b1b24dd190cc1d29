/*
 * Copies each edited name into shared state, truncated to 200 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Stores a bounded customer name. */
internal class CustomerNameChangeHandler(private val customerName: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        customerName.value = it.take(200)
    }
}
