/*
 * Writes the given string unchanged into the shared tapdkExpiry state; no date parsing happens
 * here.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetTapdkExpiry(
    private val tapdkExpiry: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {

        tapdkExpiry.value = it

    }
}
