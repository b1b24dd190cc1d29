/*
 * Prints the held service document using its title and html text, and does nothing when no
 * document is held.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class ServiceOutputPrintAction(
    private val document: MutableState<JsonObject?>,
    private val scope: FlowRowScope,
    private val context: Context,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        document.value?.let { currentDocument ->
            runCatching {
                // The trailing lambda and onFailure set the same message, so a failure inside the
                // call and a thrown exception both show one error.
                printServiceDocument(context, currentDocument.text("title"), currentDocument.text("html")) {
                    error.value = "Yazdırma penceresi açılamadı."
                }
            }.onFailure { error.value = "Yazdırma penceresi açılamadı." }
        }
    }
}
