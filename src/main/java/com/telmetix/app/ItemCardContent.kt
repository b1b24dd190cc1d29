/*
 * Draws a dashboard card with a date field, a button that requests data for that date, an optional
 * map button, a progress bar and error text. All state comes in as holders owned by the caller.
 * The card reads loading and error, and writes only date, requestedDate, refresh and mapOpen. A
 * caller that watches requestedDate and refresh can reload, and it sets loading and error, which
 * disable the controls and show the bar and the message.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.FieldActivityReport

/**
 * As a composable function that takes LazyItemScope, an instance can be passed where lazy list
 * item content is expected.
 */
private class ItemCardContent(
    private val date: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val requestedDate: MutableState<String>,
    private val canMap: Boolean,
    private val report: MutableState<FieldActivityReport?>,
    private val mapOpen: MutableState<Boolean>,
    private val refresh: MutableIntState,
    private val error: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(item: LazyItemScope) {
        Card(colors = CardDefaults.cardColors(containerColor = dashboardPanel)) {

            Column(
                Modifier.fillMaxWidth().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Aktif şube · Türkiye saati", style = MaterialTheme.typography.labelMedium, color = dashboardMuted)
                // The field shows date.value, and each edit is written straight back into date,
                // which is separate from requestedDate until the button is pressed.
                NativeCommercialField(CommercialField("date", "Tarih", "date", "", null, null), date.value, enabled = !loading.value) { date.value = it }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The refresh counter goes up on every press, so asking again for the same
                    // date still changes the observed state.
                    Button(
                        enabled = !loading.value,
                        onClick = {
                            // Request the selected date and trigger a reload
                            requestedDate.value = date.value
                            refresh.intValue++
                        }
                    ) {
                        FilterLabel("Yoklamayı getir")
                    }
                    // The map button shows only when canMap is true and the map is closed. Once
                    // mapOpen is true, it stays hidden until the caller resets it.
                    if (canMap && !mapOpen.value) {
                        OutlinedButton(
                            onClick = { mapOpen.value = true },
                            enabled = !loading.value
                        ) {
                            FilterLabel("Haritayı aç")
                        }
                    }
                }
                // The progress bar appears only while loading is true, the same flag that disables
                // all the buttons and the field.
                if (loading.value) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                // The error line is drawn only when error is non-null.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}
