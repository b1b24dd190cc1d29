/*
 * Shows one personnel row's cash-to-deliver and account balance amounts, both in lira, on a single
 * line of text.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class PersonnelBalanceText(private val row: JsonObject) {
    @Composable
    operator fun invoke() = Text("Nakit teslimi ${row.sText("cashToDeliverTry")} TL · Bakiye ${row.sText("accountBalanceTry")} TL")
}
