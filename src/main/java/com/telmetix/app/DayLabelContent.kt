/*
 * Shows one day as a label made of the day number, the short month and the short weekday, using
 * the Turkish locale.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

internal class DayLabelContent(
    private val day: String,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // day must be ISO-8601 date text, because LocalDate.parse throws on any other form.
        Text(
            LocalDate.parse(day).format(DateTimeFormatter.ofPattern("dd MMM EEE", Locale.forLanguageTag("tr-TR"))),
        )
    }
}
