/*
 * Back button for the payment control screen that closes an open document before leaving, and is
 * disabled while loading.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * With previewOnly set, a shown document is not cleared here and back is called directly.
 */
private class ButtonAction(private val doc: JsonObject?, private val previewOnly: Boolean, private val back: () -> Unit, private val documentState: MutableState<JsonObject?>) : (() -> Unit) { override fun invoke() {
        // An open document is closed first; otherwise the screen is left
        if (doc != null && !previewOnly) documentState.value = null else back()
    } }

@Composable
private fun PaymentControlBackButton(doc: JsonObject?, previewOnly: Boolean, back: () -> Unit, documentState: MutableState<JsonObject?>, loadingState: MutableState<Boolean>) {
    // The action object is rebuilt on each recomposition with the current doc and flags.
    TextButton(onClick = ButtonAction(doc, previewOnly, back, documentState), enabled = !loadingState.value) { Text("Geri") }
}
