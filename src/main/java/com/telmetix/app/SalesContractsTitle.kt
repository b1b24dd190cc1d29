/*
 * Picks the screen title from shared state; reading both delegates makes the title recompose
 * whenever the form or the detail changes.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.telmetix.app.data.ContractDetail
import com.telmetix.app.data.ContractForm

private class SalesContractsTitle(
    private val formDelegate: MutableState<ContractForm?>,
    private val detailDelegate: MutableState<ContractDetail?>
) {
    @Composable
    operator fun invoke() {
        val form by formDelegate
        val detail by detailDelegate
        // The form's title wins, then the loaded contract's name, then a fixed default; with no
        // form and a detail named X, X is shown.
        val title = form?.title
            ?: detail?.contract?.name
            ?: "Ticari kontratlar"
        Text(title)
    }
}
