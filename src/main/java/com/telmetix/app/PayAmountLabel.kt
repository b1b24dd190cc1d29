/*
 * Shows the share amount field label with the current currency code and a required-field asterisk.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PayAmountLabel(
    private val currencyCode: MutableState<String?>,
) {
    @Composable
    fun Content() {
        Text("Pay tutarı (${currencyCode.value}) *")
    }
}
