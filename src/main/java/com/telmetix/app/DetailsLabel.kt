/*
 * Composable button label showing the details text followed by the card's row count in
 * parentheses, e.g. 3 rows gives "(3)".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.DashboardCard

private class DetailsLabel(private val card: DashboardCard) {
    @Composable
    operator fun RowScope.invoke() {
        Text("Ayrıntılar (${card.rows.size})", color = dashboardHighlight)
    }
}
