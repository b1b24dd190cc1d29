/*
 * Renders a card in a lazy list where the user edits a start and end date and, for customers, can
 * print or share a statement for the selected record. All state is hoisted MutableState owned by
 * the caller. The date fields write straight back into from and to. The print button passes
 * selected, from, to and printing to AccountStatementPrintAction. The share button only sets
 * sharing to true and leaves the caller to act on it and reset it.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton
import java.time.LocalDate

@Composable
internal fun LazyItemScope.AccountStatementCardItem(
    from: MutableState<String>,
    to: MutableState<String>,
    customer: Boolean,
    selected: MutableState<Long>,
    printing: MutableState<BusinessPrintRoute?>,
    sharing: MutableState<Boolean>
) {
    Card(colors = CardDefaults.cardColors(containerColor = Surface)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("DÖNEM", style = MaterialTheme.typography.labelSmall, color = Muted, fontWeight = FontWeight.Bold)
            DateField(from.value) { from.value = it }
            DateField(to.value) { to.value = it }
            // Printing appears only for customers with a positive selected id. Its enabled check
            // compares the raw strings, so "2024-01-05" <= "2024-02-01" holds just as it would for
            // the dates.
            if (customer && selected.value > 0L) {
                KobiOutlinedButton(
                    onClick = AccountStatementPrintAction(selected, from, to, printing),
                    enabled = from.value <= to.value
                ) { Text("Seçili Aralık İçin Hesap Dökümü") }
            }
            // Once sharing is true, the button stays disabled until the caller sets it back to
            // false.
            if (customer) KobiOutlinedButton(
                onClick = { sharing.value = true },
                modifier = Modifier.fillMaxWidth(),
                // Dates that fail to parse keep the button disabled
                enabled = !sharing.value && selected.value > 0L && runCatching { LocalDate.parse(from.value) <= LocalDate.parse(to.value) }.getOrDefault(false)
            ) { Text(if (sharing.value) "Link oluşturuluyor..." else "Döküme Ait Paylaşım Linki Oluştur") }
        }
    }
}
