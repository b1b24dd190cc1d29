/*
 * Builds the lazy-list rows of a service SMS screen from MutableState holders that the caller
 * owns, reading them each time the list content runs. A progress bar and error row come first.
 * Then either the send history or a link row plus an editable template form is shown. Row clicks
 * only write to ticketState or retryState. Field edits flow into valuesState, and
 * ServiceSmsFormActions receives the form and the shared holders.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSmsForm
import com.telmetix.app.data.ServiceSmsLogEntry

import kotlinx.coroutines.CoroutineScope

/**
 * Implements the function type (LazyListScope) -> Unit, so an instance can be passed directly as
 * list content.
 */
private class ServiceSmsListContent(
    private val templates: Boolean,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val linkState: MutableState<Pair<String, String>?>,
    private val formState: MutableState<ServiceSmsForm?>,
    private val valuesState: MutableState<Map<String, String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val coroutine: CoroutineScope,
    private val recordsState: MutableState<List<ServiceSmsLogEntry>>,
    private val ticketState: MutableState<Long?>,
    private val retryState: MutableState<ServiceSmsLogEntry?>,
) : (LazyListScope) -> Unit {
    override fun invoke(LazyColumn: LazyListScope) {
        if (busyState.value) {
            LazyColumn.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        errorState.value?.let { message ->
            LazyColumn.item { ServiceSmsErrorItem(message) }
        }
        // Without templates the screen shows the send history instead of the form
        if (!templates) {
            LazyColumn.item { Text("Mesaj geçmişi", style = MaterialTheme.typography.titleMedium) }
            // The empty-state row appears only when nothing is loading, no error is shown and the
            // list is empty, so it never sits under a spinner or an error message.
            if (!busyState.value && recordsState.value.isEmpty() && errorState.value == null) {
                LazyColumn.item { EmptyState("SMS gönderim kaydı yok.", "Gönderim oluşunca bu listede görünür.") }
            }
            // Opening an entry just stores its ticketId in ticketState. The row is disabled when
            // the entry cannot be opened or a request is running.
            LazyColumn.items(recordsState.value) { entry ->
                ListItem(
                    headlineContent = { ServiceSmsHistoryTitle(entry) },
                    modifier = Modifier.clickable(
                        enabled = entry.canOpen && !busyState.value,
                        onClick = { ticketState.value = entry.ticketId },
                    ),
                    supportingContent = { ServiceSmsHistoryDetails(entry) },
                    trailingContent = if (entry.canRetry) {
                        {
                            // Retry only records the entry in retryState; this class sends nothing
                            // itself.
                            TextButton(onClick = { retryState.value = entry }, enabled = !busyState.value) {
                                Text("Tekrar dene")
                            }
                        }
                    } else {
                        null
                    },
                )
            }
            // Returning here keeps the link row and form out of history mode.
            return
        }
        LazyColumn.item {
            // The link row is shown even when there is no usable form.
            ServiceSmsLinkItem(linkState, formState)
        }
        // A form with missing settings is treated as absent, so only the link row remains.
        val form = formState.value?.takeUnless { it.missingSettings }
        if (form != null) {
            form.message?.let { message ->
                LazyColumn.item { ServiceSmsMessageItem(message) }
            }
            // Keys come from field.key, so field keys must be unique within a form.
            LazyColumn.items(form.fields, key = { it.key }) { field ->
                val commercialField = CommercialField(field.key, field.label, "multiline", field.value, null, null)
                // The user's edit in valuesState wins over the form's stored value. Input is
                // disabled while busy.
                NativeCommercialField(
                    commercialField,
                    valuesState.value[field.key] ?: field.value,
                    !busyState.value,
                    ServiceSmsFieldChange(field, valuesState),
                )
                // The count is the preview's string length, e.g. a 7-character preview shows
                // "Önizleme (7 karakter)".
                field.preview?.let { Text("Önizleme (${it.length} karakter)\n$it") }
            }
            LazyColumn.item {
                ServiceSmsFormActions(
                    form,
                    valuesState,
                    identity,
                    origin,
                    formState,
                    coroutine,
                    busyState,
                    errorState,
                )
            }
        }
    }
}
