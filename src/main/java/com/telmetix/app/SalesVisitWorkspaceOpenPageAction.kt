/*
 * Sets page to "sale" when sale is true, otherwise to "collection".
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitWorkspaceOpenPageAction(
    private val sale: Boolean,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = if (sale) "sale" else "collection"
    }

}
