/*
 * Name change handler that keeps at most the first 160 characters of what was typed.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class SalesRouteEditorNameChange(
    private val nameDelegate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // take returns shorter input whole; a 200-character input stores only its first 160
        // characters.
        nameDelegate.value = p1.take(160)
    }
}
