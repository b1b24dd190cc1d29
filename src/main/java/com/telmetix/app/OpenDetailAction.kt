/*
 * Opens one contract's detail screen by switching the shared route state to Detail for the
 * captured row's id.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ContractRow

private class OpenDetailAction(
    private val row: ContractRow,
    private val routeDelegate: MutableState<ContractDestination>,
    private val noticeDelegate: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        routeDelegate.value = ContractDestination.Detail(row.id)
        // Clears any pending notice so it does not carry over to the detail screen.
        noticeDelegate.value = null
    }
}
