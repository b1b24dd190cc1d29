/*
 * Renders the report filter controls and connects each one to shared MutableState holders through
 * small callback classes. Date and section changes reset page to 1. The search button resets page
 * and increments refresh. The refresh button only increments refresh and is disabled while loading
 * is true. Page-type, location, product and hour filters appear only when section is
 * "ActivityPage".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton

@Composable
internal fun MobileMarketReportFilterColumn(
    from: MutableState<String>,
    page: MutableState<Int>,
    to: MutableState<String>,
    choices: List<Pair<String, String>>,
    location: MutableState<String>,
    product: MutableState<String>,
    section: MutableState<String>,
    activityType: MutableState<String>,
    hour: MutableState<String>,
    refresh: MutableState<Int>,
    loading: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on both state holders, so the callback is rebuilt only when a holder itself is
        // replaced.
        DateField(
            from.value,
            "Başlangıç",
            remember(from, page) { MobileMarketReportFromDateChange(from, page) },
        )
        DateField(
            to.value,
            "Bitiş",
            remember(to, page) { MobileMarketReportToDateChange(to, page) },
        )
        // The shown label comes from the pair whose first element equals section.value; `first`
        // throws if section holds a key missing from choices.
        StringPicker(
            "Rapor bölümü",
            choices.map { it.second },
            choices.first { it.first == section.value }.second,
            MobileMarketReportSectionPick(choices, section, page),
        )
        if (section.value == "ActivityPage") {
            // The empty key stands for all types, so an empty activityType shows "Tümü"; an
            // unknown key falls back to "Tümü" too.
            val types = mapOf("" to "Tümü", "store" to "Mağaza", "product" to "Ürün")
            StringPicker(
                "Sayfa türü",
                types.values.toList(),
                types[activityType.value] ?: "Tümü",
                MobileMarketReportActivityTypePick(types, activityType),
            )
            OutlinedTextField(
                value = location.value,
                onValueChange = remember(location) { MobileMarketReportLocationChange(location) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Konum") },
            )
            OutlinedTextField(
                value = product.value,
                onValueChange = remember(product) { MobileMarketReportProductChange(product) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Ürün") },
            )
            // Holds 25 entries: the all-hours label, then "00:00" through "23:00".
            val hours = listOf("Tüm saatler") + (0..23).map { it.toString().padStart(2, '0') + ":00" }
            // Index 0 is "all hours", so the stored hour is shifted by one; an empty hour maps to 0
            val hourIndex = (hour.value.toIntOrNull() ?: -1) + 1
            // For example, hour "07" gives index 8, shown as "07:00". A non-numeric hour gives 0.
            // An out-of-range "30" gives 31, which getOrElse turns into the all-hours label.
            StringPicker(
                "Saat",
                hours,
                hours.getOrElse(hourIndex) { hours.first() },
                MobileMarketReportHourPick(hours, hour),
            )
            KobiTextButton(onClick = remember(page) { MobileMarketReportSearchClick(page, refresh) }) {
                Text("Filtrele")
            }
        }
        KobiOutlinedButton(
            onClick = remember { MobileMarketReportRefreshClick(refresh) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading.value,
        ) {
            Text("Raporu yenile")
        }
    }
}
