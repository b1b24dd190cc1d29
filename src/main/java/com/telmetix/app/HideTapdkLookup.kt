/*
 * Sets the shared tapdkLookup flag to false whenever this callback is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class HideTapdkLookup(
    private val tapdkLookup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {

        tapdkLookup.value = false

    }
}
