package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.FinanceSmsHistory
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// The steps of the finance SMS screen's state, as its fragments (FinanceSmsLoadEffect, FinanceSmsSaveCoroutine,
// FinanceSmsSubmitAction, FinanceSmsListContent, ...) call them; FinanceSmsScreen holds the same steps inline.

internal const val BackDescription = "Geri"

internal fun financeSmsScreenCurrent(identity: MobileSessionScope?, origin: String) = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

internal fun financeSmsScreenBusy(busy: MutableState<Boolean>) = busy.value

internal fun financeSmsScreenValues(values: MutableState<Map<String, String>>) = values.value

internal fun financeSmsScreenSetValues(values: MutableState<Map<String, String>>, next: Map<String, String>) { values.value = next }

internal fun financeSmsScreenSetMessage(message: MutableState<String>, text: String) { message.value = text }

internal fun financeSmsScreenSetError(error: MutableState<String>, text: String) { error.value = text }

internal fun financeSmsScreenSetIntegration(integration: MutableState<Boolean>, open: Boolean) { integration.value = open }

/** Reads the form; the editable values start as a copy of its fields' values. A late answer after a session change is dropped. */
internal suspend fun financeSmsScreenLoad(identity: MobileSessionScope?, origin: String, form: MutableState<FinanceSmsForm>, values: MutableState<Map<String, String>>) {
    val next = ApiProvider.api.financeSmsForm()
    if (financeSmsScreenCurrent(identity, origin)) {
        form.value = next
        values.value = next.fields.associate { it.key to it.value }
    }
}

/** Runs one action at a time while the session that opened the screen is current. */
internal fun financeSmsScreenRun(coroutine: CoroutineScope, busy: MutableState<Boolean>, identity: MobileSessionScope?, origin: String, error: MutableState<String>, action: suspend () -> Unit) {
    if (busy.value || !financeSmsScreenCurrent(identity, origin)) return
    busy.value = true
    error.value = ""
    coroutine.launch {
        try {
            action()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            if (financeSmsScreenCurrent(identity, origin)) error.value = userMessage(exception, "Finans SMS ayarları işlemi tamamlanamadı.")
        } finally {
            busy.value = false
        }
    }
}

internal val FinanceSmsHistory.key: Long get() = id

/** With no form loaded: loads it. */
@Composable
internal fun FinanceSmsFormEntry(identity: MobileSessionScope?, origin: String, form: MutableState<FinanceSmsForm?>, values: MutableState<Map<String, String>>, coroutine: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>) =
    SecondaryButton("Finans SMS ayarlarını yükle", Icons.Filled.Payments, enabled = !busy.value) {
        busy.value = true
        coroutine.launch {
            try {
                val next = ApiProvider.api.financeSmsForm()
                if (financeSmsScreenCurrent(identity, origin)) { form.value = next; values.value = next.fields.associate { it.key to it.value }; error.value = null }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                error.value = userMessage(exception, "Finans SMS ayarları işlemi tamamlanamadı.")
            } finally {
                busy.value = false
            }
        }
    }

/** The form's fields, the save and the desktop SMS integration. */
@Composable
internal fun IntegrationSummary(integration: MutableState<Boolean>, formValue: FinanceSmsForm, busy: MutableState<Boolean>, values: MutableState<Map<String, String>>, error: MutableState<String?>, identity: MobileSessionScope?, origin: String, message: MutableState<String?>, form: MutableState<FinanceSmsForm?>, coroutine: CoroutineScope) =
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SecondaryButton("Masaüstü SMS Entegrasyonu", Icons.Filled.Payments, enabled = !busy.value) { integration.value = true }
        formValue.fields.forEach { field ->
            values.value[field.key]?.let { value ->
                OutlinedTextField(value, { values.value = values.value + (field.key to it) }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text(field.label) })
            }
        }
        PrimaryButton("Finans SMS ayarlarını kaydet", Icons.Filled.Save, enabled = !busy.value) {
            if (!financeSmsScreenCurrent(identity, origin)) return@PrimaryButton
            busy.value = true
            coroutine.launch {
                try {
                    val saved = ApiProvider.api.saveFinanceSmsForm(formValue.saveValues(values.value))
                    val next = ApiProvider.api.financeSmsForm()
                    if (financeSmsScreenCurrent(identity, origin)) { message.value = saved.message; form.value = next; values.value = next.fields.associate { it.key to it.value } }
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (exception: Exception) {
                    error.value = userMessage(exception, "Finans SMS ayarları işlemi tamamlanamadı.")
                } finally {
                    busy.value = false
                }
            }
        }
    }

@Composable
internal fun SmsFooter(form: FinanceSmsForm) = Text("Gönderilen SMS'ler · ${form.history.size}")

@Composable
internal fun SmsHistoryItem(item: FinanceSmsHistory) = Card(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(12.dp)) {
        Text("${item.scheduledDate} · ${item.kind}")
        Text(listOfNotNull(item.state, item.providerOrderId).joinToString(" · "))
    }
}
