/*
 * Fetches the service document for a ticket id from the API and passes its title and html to
 * printServiceDocument, reporting each failure through the shared error state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import kotlinx.coroutines.CoroutineScope

internal class PrintTicketDocument(
    private val id: Long,
    private val printContext: Context,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        runCatching { ApiProvider.api.serviceTicketDocument(id) }
        .onSuccess {
            // A failure thrown while opening the print window and one reported through the
            // PrintWindowError callback both set the same message.
            runCatching { printServiceDocument(printContext, it.text("title"), it.text("html"), onFailure = PrintWindowError(error)) }
            .onFailure { error.value = "Yazdırma penceresi açılamadı." }
        }
        .onFailure { error.value = it.userMessage("Servis belgesi alınamadı.") }

        // Reached after every outcome, so busy is cleared whether the fetch or the print succeeded
        // or failed.
        busy.value = false
    }
}
