/*
 * Opens the detail screen for one collection by filling shared Compose state with the id, a fixed
 * title, the document kind, a loader that fetches the record by id, and the screen that Back
 * returns to.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class CollectionDetailOpener(
    private val selectedId: MutableState<Long?>,
    private val documentTitle: MutableState<String>,
    private val documentKind: MutableState<DocumentKind>,
    private val documentLoader: MutableState<suspend (Long) -> JsonObject>,
    private val documentBack: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        selectedId.value = id
        documentTitle.value = "Tahsilat"
        documentKind.value = DocumentKind.Collection
        documentLoader.value = CollectionLoader()
        documentBack.value = Screen.Collections
        // The screen is switched last, after every other value has been written.
        screen.value = Screen.DocumentDetail
    }
}
