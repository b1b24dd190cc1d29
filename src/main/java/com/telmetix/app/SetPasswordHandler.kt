/*
 * Writes each received string into the password state, replacing whatever value it held before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetPasswordHandler(
    private val password: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
