/*
 * Text-field callback that stores each typed string, even an empty one, unchanged in reason.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ReasonChange(private val reason: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
      reason.value = value
    }
}
