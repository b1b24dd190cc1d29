/*
 * Text-change callback that writes each edited publish time into its shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PublishTimeChanged(
    private val publishTime: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { publishTime.value = it }
}
