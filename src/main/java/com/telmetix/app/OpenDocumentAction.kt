/*
 * Click action that copies the JSON row's "url" field, read through sText, into the nullable
 * documentState each time it runs.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class OpenDocumentAction(
    private val row: JsonObject,
    private val documentState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        documentState.value = row.sText("url")
    }
}
