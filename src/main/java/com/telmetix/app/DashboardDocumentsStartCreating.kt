/*
 * Callback that sets the shared creating flag to true; calling it again changes nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

// ── Yeni belge oluştur ──
internal class DashboardDocumentsStartCreating(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit { creating.value = true }
}
