/*
 * Writes each string it receives into the shared reason state, replacing the previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitDocumentPageReasonSetter(
    private val reason: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        reason.value = it
    }
}
