/*
 * Sets the shared tapdkLookup flag to true each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetTapdkLookupTrue(
    private val tapdkLookup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {

        tapdkLookup.value = true

    }
}
