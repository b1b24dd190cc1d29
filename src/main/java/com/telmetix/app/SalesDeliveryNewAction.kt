/*
 * Resets shared state for a new sales delivery and opens the document form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesDeliveryNewAction(private val selectedId: MutableState<Long?>, private val documentKind: MutableState<DocumentKind>, private val documentBack: MutableState<Screen>, private val screen: MutableState<Screen>) : () -> Unit {
    /**
     * Setting selectedId to null keeps the id of a previously opened delivery out of the form.
     */
    override fun invoke() { selectedId.value = null; documentKind.value = DocumentKind.Delivery; documentBack.value = Screen.SalesDeliveries; screen.value = Screen.DocumentForm }
}
