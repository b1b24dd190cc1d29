/*
 * Function object that stores each received string as the held rate text.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class RateSetter(private val rate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        rate.value = it
    }
}
