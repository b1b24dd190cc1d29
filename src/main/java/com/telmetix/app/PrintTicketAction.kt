/*
 * A no-argument callback that prints the given HTML as a service document named SV- plus the
 * ticket number, for example SV-42, and passes failures to an error callback.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.runtime.MutableState

internal class PrintTicketAction(
    private val context: Context,
    private val ticket: Long,
    private val html: String,
    private val errorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        printServiceDocument(context, "SV-$ticket", html, onFailure = ServiceDocumentErrorAction(errorState))
    }
}
