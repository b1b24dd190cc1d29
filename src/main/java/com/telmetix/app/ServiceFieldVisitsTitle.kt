/*
 * Shows a single-line, ellipsized title for the field visits screen, chosen by the optional
 * dashboard filter index.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class ServiceFieldVisitsTitle(private val dashboardFilter: Int?) {
    @Composable
    operator fun invoke() {
        val titles = listOf(
            "Bugünkü rota",
            "Aktif ziyaret",
            "Bugün tamamlanan ziyaretler",
            "Planlanmamış işler",
            "Geciken işler"
        )
        val dashboardFilter = dashboardFilter
        // A null filter becomes -1, so getOrNull returns null and the generic title is shown, as
        // it is for any index outside 0–4. A filter of 1 shows "Aktif ziyaret".
        Text(
            text = titles.getOrNull(dashboardFilter ?: -1) ?: "Saha Ziyaretlerim",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
