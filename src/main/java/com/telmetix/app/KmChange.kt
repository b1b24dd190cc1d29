/*
 * Text-field callback that stores each typed string, even an empty one, unchanged in km.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class KmChange(private val km: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
      km.value = value
    }
}
