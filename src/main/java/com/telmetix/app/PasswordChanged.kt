/*
 * Text-change callback that stores the typed password, keeping at most its first 256 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PasswordChanged(private val password: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setPasswordValue(password, it.take(256))
    }
}
