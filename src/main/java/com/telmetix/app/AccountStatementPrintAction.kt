/*
 * Starts printing by placing a route in printing state, built from the statement print path with
 * the selected id and the from and to date texts as query values.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountStatementPrintAction(
    private val selected: MutableState<Long>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val printing: MutableState<BusinessPrintRoute?>
) : () -> Unit {
    override fun invoke() {
        printing.value = businessPrintRoute(
            "/musteri-cari/yazdir",
            mapOf("customerId" to selected.value.toString(), "dateFrom" to from.value, "dateTo" to to.value)
        )
    }
}
