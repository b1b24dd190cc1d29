/*
 * Marks busy and launches a coroutine in the given scope that runs PrintTicketDocument for the
 * ticket, which clears busy again when it finishes.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class StartTicketPrint(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val id: Long,
    private val printContext: Context,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so busy is already true when invoke returns, before the coroutine
        // starts.
        busy.value = true

        scope.launch {
            PrintTicketDocument(
        id,
        printContext,
        error,
        busy,
    ).invoke(this)
        }
    }
}
