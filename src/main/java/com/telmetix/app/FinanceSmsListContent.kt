/*
 * Builds the contents of a lazy list from shared Compose state holders: a loading row, then error
 * and message cards, then either an entry form or a summary with its footer and history. The class
 * is passed as a plain function of a LazyListScope, so each call to invoke adds items in a fixed
 * order. The holders for busy, error, form and values are handed down unchanged to the child
 * composables.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.FinanceSmsHistory
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

/**
 * The mutable holders are shared with the entry form and summary composables. Writes made there
 * change what the next invoke produces.
 */
private class FinanceSmsListContent(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val form: MutableState<FinanceSmsForm?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val values: MutableState<Map<String, String>>,
    private val coroutine: CoroutineScope,
    private val integration: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Items are added in this order: loading, error, message, then either entry or summary, footer
     * and history. Each card appears only when its condition holds.
     */
    override fun invoke(listScope: LazyListScope) {
        if (busy.value) {
            listScope.item {
                Card {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        Text(text = "Cargando")
                    }
                }
            }
        }

        // The error is read into a local so the item lambda gets a smart-cast non-null String. The
        // card shows the text read during this call.
        val errorText = error.value
        if (errorText != null) {
            listScope.item {
                Card {
                    Text(
                        text = errorText,
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }

        val messageText = message.value
        if (messageText != null) {
            listScope.item {
                Card {
                    Text(
                        text = messageText,
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }

        // The form is read once, so both branches below test the same value. With a null form and
        // busy true, neither branch runs and only the loading card shows.
        val formValue = form.value
        // The entry form is hidden while busy. This keeps the spinner as the only content during a
        // load.
        if (formValue == null && busy.value.not()) {
            listScope.item {
                FinanceSmsFormEntry(
                    identity = identity,
                    origin = origin,
                    form = form,
                    values = values,
                    coroutine = coroutine,
                    busy = busy,
                    error = error,
                )
            }
        }

        if (formValue != null) {
            listScope.item {
                IntegrationSummary(
                    integration = integration,
                    formValue = formValue,
                    busy = busy,
                    values = values,
                    error = error,
                    identity = identity,
                    origin = origin,
                    message = message,
                    form = form,
                    coroutine = coroutine,
                )
            }
            listScope.item { SmsFooter(form = formValue) }
            // History rows are keyed by item.key, and Compose lazy lists throw on duplicate keys.
            // Two history entries with the same key would therefore fail here.
            listScope.items(
                formValue.history,
                key = { item: FinanceSmsHistory -> item.key },
            ) { item ->
                SmsHistoryItem(item = item)
            }
        }
    }

}
