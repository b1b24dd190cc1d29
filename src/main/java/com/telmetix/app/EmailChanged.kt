/*
 * Text-change callback that stores the typed email, keeping at most its first 320 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class EmailChanged(private val email: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setEmailValue(email, it.take(320))
    }
}
