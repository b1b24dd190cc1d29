/*
 * Text-change callback that writes each edited publish date into its shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PublishDateChanged(
    private val publishDate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { publishDate.value = it }
}
