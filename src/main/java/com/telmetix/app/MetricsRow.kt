/*
 * Composable lazy-list row showing three MiniMetric cells for limit, debt and remaining credit,
 * each formatted by money in TRY. Limit and remaining come from the JSON object, while debt is
 * passed in as a string.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

internal class MetricsRow(private val s: JsonObject, private val debt: String) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Each cell has weight 1f, so the three split the row width equally, with 8 dp gaps
        // between them.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // When isUnlimitedCredit is true, the fixed Sınırsız label replaces both the limit and
            // remaining amounts; false is the default argument.
            MiniMetric("Limit", if (s.bool("isUnlimitedCredit", false)) "Sınırsız" else money(s.text("creditLimitTry"), "TRY"), Modifier.weight(1f))
            MiniMetric("Borç", money(debt, "TRY"), Modifier.weight(1f))
            MiniMetric("Kalan", if (s.bool("isUnlimitedCredit", false)) "Sınırsız" else money(s.text("remainingCreditTry"), "TRY"), Modifier.weight(1f))
        }
    } }
