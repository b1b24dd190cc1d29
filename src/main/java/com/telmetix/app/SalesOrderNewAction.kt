/*
 * Resets shared state for a new sales order and opens the document form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesOrderNewAction(private val selectedId: MutableState<Long?>, private val documentKind: MutableState<DocumentKind>, private val documentBack: MutableState<Screen>, private val screen: MutableState<Screen>) : () -> Unit {
    /**
     * documentKind becomes Order and the return screen becomes SalesOrders before the screen
     * switch.
     */
    override fun invoke() { selectedId.value = null; documentKind.value = DocumentKind.Order; documentBack.value = Screen.SalesOrders; screen.value = Screen.DocumentForm }
}
