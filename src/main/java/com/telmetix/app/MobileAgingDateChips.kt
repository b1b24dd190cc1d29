/*
 * Renders preset report-date chips and a free date field, both writing the shared asOf state as
 * ISO text from LocalDate.toString(). Chip taps also bump refresh, but edits in the date field do
 * not.
 */
package com.telmetix.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneId

// Hızlı tarih seçim çipleri.
class MobileAgingDateChips(
    private val asOf: MutableState<String>,
    private val refresh: MutableState<Int>,
) {

    @Composable
    fun LazyItemScope.Content() {
        // The dates follow Istanbul time, so near midnight they can differ from the device's local
        // date.
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul"))
        val monthStart = today.withDayOfMonth(1)
        // Stepping back one day from the first gives the previous month's last day, whatever its
        // length.
        val lastPrevMonth = monthStart.minusDays(1)
        val yearStart = today.withDayOfYear(1)
        val chips = listOf(
            "Bugün" to today,
            "Ay başı" to monthStart,
            "Önceki ay sonu" to lastPrevMonth,
            "Yıl başı" to yearStart,
        )
        Row(
            Modifier
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            chips.forEach { (label, date) ->
                val d = date.toString()
                FilterChip(
                    selected = asOf.value == d,
                    onClick = {
                        asOf.value = d
                        refresh.value++
                    },
                    label = { Text(label) },
                )
            }
        }
        DateField(asOf.value, "Rapor tarihi") { asOf.value = it }
    }
}
