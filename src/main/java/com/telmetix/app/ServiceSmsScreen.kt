/*
 * Shows the service SMS screen in one of two modes: an editor with one multi-line field per SMS
 * event type, or a list of sent SMS log entries. ServiceSmsScreen keeps all state in remembered
 * MutableState holders keyed by the session scope and server address, so switching either one
 * starts from empty state. It passes those holders to loadScreenData, runGuarded and setForm.
 * Every network call goes through runGuarded, which allows one request at a time through the
 * shared working flag and drops results and errors when the scope or server changed meanwhile.
 * Tapping a log entry replaces the whole screen with a ticket or management detail until that
 * screen calls back.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSmsForm
import com.telmetix.app.data.ServiceSmsLogEntry
import com.telmetix.app.data.ServiceSmsTemplate

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * When templates is true the screen edits SMS templates and shows a save action; otherwise it
 * lists the SMS log and shows a refresh action. back is called on back navigation, but only while
 * no request is running.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ServiceSmsScreen(
    templates: Boolean,
    back: () -> Unit
) {
    val requestScope = ApiProvider.currentScope
    val requestOrigin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // These holders, like form, values and error, are also keyed by templates, so switching mode
    // discards the other mode's data.
    val records = remember(requestScope, requestOrigin, templates) { mutableStateOf<List<ServiceSmsLogEntry>>(emptyList()) }
    val form = remember(requestScope, requestOrigin, templates) { mutableStateOf<ServiceSmsForm?>(null) }
    val values = remember(requestScope, requestOrigin, templates) { mutableStateOf<Map<String, String>>(emptyMap()) }
    // ticket, management and retry are keyed only by scope and server, so an open detail or dialog
    // survives a change of mode.
    val ticket = remember(requestScope, requestOrigin) { mutableStateOf<Long?>(null) }
    val management = remember(requestScope, requestOrigin) { mutableStateOf<Pair<String, String>?>(null) }
    val retry = remember(requestScope, requestOrigin) { mutableStateOf<ServiceSmsLogEntry?>(null) }
    // working is keyed like the data holders, so a request still running for an old scope, server
    // or mode does not block the load for the new one.
    val working = remember(requestScope, requestOrigin, templates) { mutableStateOf(false) }
    val error = remember(requestScope, requestOrigin, templates) { mutableStateOf<String?>(null) }

    // The effect reruns whenever a key changes. The request itself runs in the remembered
    // composition scope, so stale results are filtered by isCurrent rather than by cancelling the
    // effect.
    LaunchedEffect(requestScope, requestOrigin, templates) {
        loadScreenData(
            templates,
            requestScope,
            requestOrigin,
            form,
            values,
            records,
            scope,
            working,
            error
        )
    }

    // The early return swaps the whole screen for the detail view. The state and LaunchedEffect
    // above stay composed, so closing the detail shows the same list without reloading.
    val selectedTicket = ticket.value
    if (selectedTicket != null) {
        ServiceTicketDetailScreen(
            selectedTicket,
            ApiProvider.currentPermissions,
            { ticket.value = null }
        )
        return
    }

    val selectedManagement = management.value
    if (selectedManagement != null) {
        // type is "customers" or "leads", as set by the log card callbacks further down.
        val (type, id) = selectedManagement
        ManagementScreen(
            type,
            id
        ) { management.value = null }
        return
    }

    // The dialog stays open while retry holds an entry. Dismissing it only clears the entry.
    retry.value?.let { pending ->
        AlertDialog(
            onDismissRequest = { retry.value = null },
            confirmButton = {
                TextButton({
                    // If another request is running, the tap does nothing. If the retry call
                    // throws, retry is not cleared, so the dialog stays open and the error appears
                    // in the list behind it.
                    runGuarded(scope, working, requestScope, requestOrigin, error) {
                        ApiProvider.api.retryServiceSms(pending.ticketId, JsonObject().apply { addProperty("attemptId", pending.attemptId) })
                        retry.value = null
                        // The retry call may finish after the user switched scope or server, so
                        // the log is reloaded only when both still match.
                        if (requestScope == ApiProvider.currentScope && requestOrigin == ApiProvider.baseURL) {
                            records.value = ApiProvider.api.serviceSmsLog()
                        }
                    }
                }) { Text("Yeniden Gönder") }
            },
            dismissButton = {
                TextButton({ retry.value = null }) { Text("Kapat") }
            },
            title = { Text("Tekrar Gönderilsin mi?") },
            text = {
                Text(
                    if (pending.requiresConfirmation) {
                        "Önceki gönderim teslim edilmiş olabilir."
                    } else {
                        "SMS yeniden sıraya alınacak."
                    }
                )
            }
        )
    }

    // The handler always consumes the back press. While a request runs, the press is swallowed
    // rather than passed on.
    BackHandler { if (!working.value) back() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (templates) "SMS Yönetimi" else "SMS Gönderilenler") },
                navigationIcon = {
                    IconButton({ if (!working.value) back() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                actions = {
                    if (templates) {
                        IconButton({
                            runGuarded(
                                scope,
                                working,
                                requestScope,
                                requestOrigin,
                                error
                            ) {
                                // If the template form has not loaded yet, the action ends without
                                // saving, and runGuarded's finally block still clears working.
                                val result = ApiProvider.api.saveServiceSmsTemplate(
                                    form.value
                                        ?: return@runGuarded,
                                    values.value.toMultilineString()
                                )
                                // Passing false keeps the text the user typed and replaces only
                                // the form object with the server's result.
                                setForm(form, values, result, false)
                            }
                        }) { Icon(Icons.Default.Save, null) }
                    } else {
                        IconButton({
                            runGuarded(
                                scope,
                                working,
                                requestScope,
                                requestOrigin,
                                error
                            ) {
                                // A refresh replaces the whole list with the server's current log.
                                records.value = ApiProvider.api.serviceSmsLog()
                            }
                        }) { Icon(Icons.Default.Refresh, null) }
                    }
                }
            )
        }
    ) {
        LazyColumn(
            modifier = Modifier
                .padding(it)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The progress bar is the first list item whenever any request is running.
            if (working.value) {
                item {
                    LinearProgressIndicator(
                        Modifier.fillMaxWidth()
                    )
                }
            }
            // The error row comes from runGuarded and is cleared when the next request starts.
            error.value?.let { message ->
                item {
                    Text(
                        message,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            // The empty-state text needs no running request, no error and an empty list, so a
            // first load or a failed load never shows "no SMS".
            if (templates) {
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // There is one field per event type. A key missing from values shows
                            // as blank text.
                            ServiceSmsTemplate.eventTypes.forEach { field ->
                                OutlinedTextField(
                                    values.value[field.key].orEmpty(),
                                    {
                                        // The map is copied, so each edit stores a new map that
                                        // the state holder registers as changed. For example,
                                        // {a=x} with "y" typed into field b becomes a new map
                                        // {a=x, b=y}.
                                        values.value =
                                            values.value.toMutableMap()
                                                .also { current -> current[field.key] = it }
                                    },
                                    Modifier.fillMaxWidth(),
                                    label = { Text(field.title) },
                                    minLines = 2,
                                    singleLine = false,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
                                        focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest
                                    )
                                )
                                // The count is String.length, in UTF-16 units.
                                form.value?.fields?.find { it.key == field.key }?.preview?.let { preview -> Text("Önizleme (${preview.length} karakter)\n$preview") }
                            }
                        }
                    }
                }
                // Preview and save of the edited templates.
                val loaded = form.value
                if (loaded != null && requestScope != null) item { ServiceSmsActions(loaded, values, requestScope, requestOrigin, form, scope, working, error)(this) }
            } else if (!working.value && error.value == null && records.value.isEmpty()) {
                item { EmptyStateText("SMS gönderimi bulunmuyor.") }
            } else {
                // LazyColumn requires unique keys, so two log entries with the same id would
                // throw. A service link opens the ticket detail. A customer link is preferred over
                // a lead link, and an entry with neither gets a null callback.
                items(records.value, key = { entry -> entry.attemptId }) { entry ->
                    ServiceSmsLogCard(
                        entry,
                        entry.ticketId.takeIf { entry.canOpen }?.let { id -> { ticket.value = id } },
                        // The log names its customer, not a customer or lead record to open.
                        null,
                        if (entry.canRetry) {
                            { retry.value = entry }
                        } else {
                            // Entries that may not be retried get no retry callback.
                            null
                        }
                    )
                }
            }
        }
    }
}

// isCurrent (ProductLabelScreen.kt): true while the session scope and server the request was made for are still the active ones.

/**
 * Always stores result as the current form. With replaceValues true, the edited values are rebuilt
 * from the form's fields; with false, the user's edits are kept.
 */
internal fun setForm(
    form: MutableState<ServiceSmsForm?>,
    values: MutableState<Map<String, String>>,
    result: ServiceSmsForm,
    replaceValues: Boolean
) {
    form.value = result
    if (replaceValues) {
        // associate keeps the last pair for a repeated key. Fields [a=1, a=2] give {a=2}.
        values.value =
            result.fields.associate { field -> field.key to field.value }
    }
}

/**
 * Starts action in scope and returns at once. The caller's state holders carry the outcome back
 * through working and error.
 */
internal fun runGuarded(
    scope: kotlinx.coroutines.CoroutineScope,
    working: MutableState<Boolean>,
    requestScope: MobileSessionScope?,
    requestOrigin: String,
    error: MutableState<String?>,
    action: suspend () -> Unit
) {
    // Only one request may run at a time, and none starts for a scope or server that is no longer
    // active. In both cases the call is silently ignored.
    if (working.value || !isCurrent(requestScope, requestOrigin)) {
        return
    }
    working.value = true
    // The old error is cleared up front, so a successful request leaves no error showing.
    error.value = null
    scope.launch {
        try {
            action()
        } catch (failure: CancellationException) {
            // A cancellation, such as leaving the screen, is rethrown so the coroutine ends
            // instead of turning it into an error message. On the JVM this class is the one
            // coroutines use for cancellation.
            throw failure
        } catch (failure: Exception) {
            // An error from a request made for an old scope or server is dropped rather than shown
            // on the new one.
            if (isCurrent(requestScope, requestOrigin)) {
                error.value = failure.userMessage("SMS bilgileri alınamadı.")
            }
        } finally {
            // The finally block clears working after success, failure, cancellation or an early
            // return from action.
            working.value = false
        }
    }
}

/**
 * Loads either the template form or the SMS log through runGuarded, depending on templates. It
 * skips the load when a request is already running or the scope is stale.
 */
private fun loadScreenData(
    templates: Boolean,
    requestScope: MobileSessionScope?,
    requestOrigin: String,
    form: MutableState<ServiceSmsForm?>,
    values: MutableState<Map<String, String>>,
    records: MutableState<List<ServiceSmsLogEntry>>,
    scope: kotlinx.coroutines.CoroutineScope,
    working: MutableState<Boolean>,
    error: MutableState<String?>
) {
    runGuarded(
        scope,
        working,
        requestScope,
        requestOrigin,
        error
    ) {
        // The client is read when the coroutine starts, not when loadScreenData is called.
        val api = ApiProvider.api
        if (templates) {
            val loaded = api.serviceSmsTemplates()
            // The check comes after the network call because the scope or server may have changed
            // while it was waiting.
            if (isCurrent(requestScope, requestOrigin)) {
                setForm(
                    form,
                    values,
                    loaded,
                    true
                )
            }
        } else {
            val loaded = api.serviceSmsLog()
            if (isCurrent(requestScope, requestOrigin)) {
                records.value = loaded
            }
        }
    }
}
