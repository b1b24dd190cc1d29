/*
 * Shows the row's balance with a " TL" suffix, but only when the outer data object's
 * canViewBalance flag is set; otherwise it shows nothing.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sText

private class RowBalanceText(
    private val data: JsonObject,
    private val row: JsonObject
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        if (data.sBool("canViewBalance")) {
            Text(text = row.sText("balance") + " TL")
        }
    }
}
