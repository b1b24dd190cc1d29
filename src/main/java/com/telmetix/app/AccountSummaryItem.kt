/*
 * Draws the account header of a lazy list: cash to deliver and the current balance, both in TL,
 * then a section title. Only when the payload has a non-blank token does it add two buttons, each
 * writing its own action name into the shared action state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

internal class AccountSummaryItem(
    private val account: JsonObject,
    private val payload: JsonObject,
    private val action: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text("Teslim edilecek nakit · ${account.sText("cashToDeliverTry")} TL")
        Text("Cari bakiye · ${account.sText("accountBalanceTry")} TL")
        // Actions are only offered while the payload carries a token
        if (payload.sText("token").isNotBlank()) {
            TextButton(
                onClick = { action.value = "primary" },
            ) {
                Text("Token ile teslim al")
            }
            TextButton(
                onClick = { action.value = "targets" },
                enabled = payload.sRows("targets").isNotEmpty(),
            ) {
                Text("Kaynak depo hedefleri")
            }
        }
        Text("Cari hareketler", style = MaterialTheme.typography.titleMedium)
    }
}
