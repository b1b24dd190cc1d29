/*
 * Returns an indexed lazy-list item renderer that shows items[index] in a full-width card,
 * forwarding currency, canClose and shared reportId state to the content composable.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject

/**
 * Entries must be non-null JsonObjects; anything else makes the cast throw when that row composes.
 */
fun CashScreenReportItem(
    items: List<Any?>,
    currency: String,
    canClose: Boolean,
    reportId: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val report = items[index] as JsonObject
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Surface)) {
            CashScreenReportContent(report, currency, canClose, reportId)
        }
    }
