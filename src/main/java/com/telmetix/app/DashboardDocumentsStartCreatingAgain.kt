/*
 * Callback identical to DashboardDocumentsStartCreating: it sets the shared creating flag to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DashboardDocumentsStartCreatingAgain(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit { creating.value = true }
}
