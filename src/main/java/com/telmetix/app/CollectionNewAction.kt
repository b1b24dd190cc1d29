/*
 * Resets shared state for a new collection document and opens the document form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CollectionNewAction(private val selectedId: MutableState<Long?>, private val documentKind: MutableState<DocumentKind>, private val documentBack: MutableState<Screen>, private val screen: MutableState<Screen>) : () -> Unit {
    /**
     * The screen changes last, after the id, kind and return screen are set.
     */
    override fun invoke() { selectedId.value = null; documentKind.value = DocumentKind.Collection; documentBack.value = Screen.Collections; screen.value = Screen.DocumentForm }
}
