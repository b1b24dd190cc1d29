/*
 * Draws a customer header as a rounded salesInk card inside a lazy list item; the Card content
 * lambda supplies the ColumnScope that CustomerDetailCardBody needs, and all three arguments pass
 * through unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import kotlin.Pair

@Composable
fun LazyItemScope.CustomerDetailCard(customer: JsonObject, actions: List<Pair<String, () -> Unit>>, customerId: Long) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = salesInk),
    ) {
        CustomerDetailCardBody(customer, actions, customerId)
    }
}
