/*
 * Shows a hint to narrow the search once the customer list holds 50 or more entries, and renders
 * nothing otherwise.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class ServiceTicketLimitNotice(private val customers: List<JsonObject>) {
    @Composable
    operator fun invoke() {
    if (customers.size >= 50) Text("Daha dar bir arama yaparak diğer müşterilere ulaşabilirsiniz.")
}
}
