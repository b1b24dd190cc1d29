/*
 * Shows a service-ticket correction form and sends the user's edits back to the server. The screen
 * loads the form for a ticket id, keeps the edited values in a map keyed by field, and checks them
 * locally before submitting. Each network call goes through run, which allows only one call at a
 * time and tracks busy and error state. current compares the API session and base URL at launch
 * with the present ones. Results or errors that arrive after either has changed are dropped.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.TicketCorrectionForm
import com.telmetix.design.KobiContactPhoneField
import com.telmetix.design.validContactPhone

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketCorrectionScreen(id: Long, close: () -> Unit) {
    val sessionScope = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // Keyed on session, origin and id, so switching any of them resets the form, edits, error and
    // attempt count.
    var form by remember(sessionScope, origin, id) { mutableStateOf<TicketCorrectionForm?>(null) }
    var values by remember(sessionScope, origin, id) { mutableStateOf<Map<String, String>>(emptyMap()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember(sessionScope, origin, id) { mutableStateOf<String?>(null) }
    var attempts by remember(sessionScope, origin, id) { mutableStateOf(0) }
    // The same operation id is sent with every submit for this ticket and session, including
    // repeats after a failure.
    val operation = remember(sessionScope, origin, id) { UUID.randomUUID().toString() }
    // The load is launched in the screen's scope rather than the effect's, so a key change does
    // not cancel an earlier load; load's current check discards its stale result.
    LaunchedEffect(sessionScope, origin, id) { load(id, sessionScope, origin, { form = it }, { values = it }, scope, { busy }, { busy = it }, { error = it }) }
    // Back is ignored while a call is in flight, matching the disabled top-bar button.
    val back = remember(close) { { if (!busy) close() } }
    BackHandler(onBack = back)

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Kayıt düzeltme") },
            navigationIcon = { TextButton(onClick = close, enabled = !busy) { Text("Geri") } },
        )
    }) { inset ->
        Column(
            Modifier
                .padding(inset)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (form == null && !busy) Button(onClick = { load(id, sessionScope, origin, { form = it }, { values = it }, scope, { busy }, { busy = it }, { error = it }) }) { Text("Yeniden dene") }
            form?.let { loaded ->
                Text("${loaded.code ?: ""} · Eski ve yeni bilgiler işlem geçmişinde korunur.")
                // Recomputed on every recomposition from edited values, falling back to each
                // field's loaded value; e.g. a blank description gives a "description" entry with
                // the "alanını doldurun" message.
                val localErrors = loaded.fields.mapNotNull { field -> problem(field.key, field.label, values[field.key] ?: field.value)?.let { field.key to it } }.toMap()
                loaded.fields.forEach { field ->
                    val value = values[field.key] ?: field.value
                    // Errors stay hidden until the first submit attempt. The attempt count is
                    // passed only for the first field that fails, so it changes on each new
                    // attempt.
                    MobileFormField(localErrors[field.key]?.takeIf { attempts > 0 }, attempts.takeIf { attempts > 0 && localErrors.keys.firstOrNull() == field.key }) {
                        if (field.key == "contactPhone")
                            KobiContactPhoneField(field.label, value, { values = values + (field.key to it) }, enabled = !busy)
                        else NativeCommercialField(field.copy(label = requiredLabel(field.label, field.key in setOf("kind", "description", "note"))), value, !busy) {
                            values = values + (field.key to it)
                        }
                    }
                }
                Button(enabled = !busy, onClick = onClick@{
                    attempts++
                    error = null
                    // Submitting still counts as an attempt when local checks fail, which reveals
                    // the field errors.
                    if (localErrors.isNotEmpty()) return@onClick
                    val input = commercialInput(loaded.fields, values, { error = it }) ?: return@onClick
                    // rowVersion comes from the loaded form and is sent back with the edits.
                    input.addProperty("rowVersion", loaded.rowVersion)
                    input.addProperty("operationId", operation)
                    run(scope, { busy }, { busy = it }, sessionScope, origin, { error = it }) {
                        ApiProvider.api.changeServiceCalendar("api/v1/service/calendar/$id/correct", loaded.token, input)
                        // Closes only if the session and origin did not change while the request
                        // ran.
                        if (current(sessionScope, origin)) close()
                    }
                }) { Text("Düzeltmeyi gönder") }
            }
        }
    }
}

private fun current(scope: MobileSessionScope?, origin: String) =
    scope == ApiProvider.currentScope && origin == ApiProvider.baseURL

/**
 * Checks run in order and return the first match: a blank required field, then a trimmed length
 * over the key's limit, then the phone check. For example, a note of 2001 non-space characters
 * fails the 2000 limit.
 */
internal fun problem(key: String, label: String, value: String): String? {
    val required = key in setOf("kind", "description", "note")
    val max = when (key) {
        "description" -> 2000
        "note" -> 2000
        "serialNumber" -> 150
        "serviceAddress" -> 1000
        else -> null
    }
    return when {
        required && value.isBlank() -> "$label alanını doldurun."
        max != null && value.trim().length > max -> "$label en fazla $max karakter olabilir."
        key == "contactPhone" && !validContactPhone(value) -> "Telefon numarası ülke koduyla uyuşmuyor."
        else -> null
    }
}

private fun load(
    id: Long,
    scope: MobileSessionScope?,
    origin: String,
    setForm: (TicketCorrectionForm) -> Unit,
    setValues: (Map<String, String>) -> Unit,
    coroutineScope: CoroutineScope,
    isBusy: () -> Boolean,
    setBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) = run(coroutineScope, isBusy, setBusy, scope, origin, setError) {
    val loaded = ApiProvider.api.ticketCorrectionForm(id)
    // Drops the response if the user switched session or server while it was loading.
    if (current(scope, origin)) {
        setForm(loaded)
        // Seeds the edit map with the loaded field values, so an unedited field submits its
        // original value.
        setValues(loaded.fields.associate { it.key to it.value })
    }
}

// Starts the action only when idle and still on the session it was opened for.
private fun run(
    scope: CoroutineScope,
    isBusy: () -> Boolean,
    setBusy: (Boolean) -> Unit,
    sessionScope: MobileSessionScope?,
    origin: String,
    setError: (String?) -> Unit,
    action: suspend () -> Unit,
) {
    // The busy flag is read through a lambda so the current Compose state is checked, not a value
    // captured earlier.
    if (isBusy() || !current(sessionScope, origin)) return
    setBusy(true)
    setError(null)
    scope.launch {
        try {
            action()
        } catch (cancelled: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a user-facing error.
            throw cancelled
        } catch (error: Exception) {
            if (current(sessionScope, origin)) setError(error.userMessage("Fiş düzeltme işlemi tamamlanamadı."))
        } finally {
            // Runs on success, failure and cancellation, so the form never stays locked.
            setBusy(false)
        }
    }
}
