/*
 * Shows one customer's Web Order access and changes it: the screen fetches the customer's record,
 * shows whether access is on, and offers enable, renew-password and disable actions. Data comes
 * from the API into the info state through load, and the user's choice goes out through update,
 * which sends the enabled flag and writes the reply back into info and, when a password comes
 * back, into created. Both calls go through runRequest, whose shared loading flag lets only one
 * request run at a time. update needs a loaded record, because it sends that record's token.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Web Order access management for a single customer. Every server response is
// assigned only if the same session scope and base URL are still active.
// Enabling, renewing the password and disabling all use the same update path.
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun CustomerWebOrderScreen(id: Long, back: () -> Unit) {
    // Session and base URL are read on each composition and handed down as the expected values
    // that every later request is checked against.
    val session = ApiProvider.currentScope
    val baseUrl = ApiProvider.baseURL
    var info by remember(id, session, baseUrl) { mutableStateOf<CustomerWebOrderInfo?>(null) }
    var created by remember(id, session, baseUrl) { mutableStateOf<CustomerWebOrderChange?>(null) }
    // Three states: null hides the dialog, true asks to renew the password, and false asks to turn
    // access off.
    var confirmEnable by remember(id, session, baseUrl) { mutableStateOf<Boolean?>(null) }
    // Like the other state, this is keyed on id, session and base URL, so it resets when they
    // change.
    val loading = remember(id, session, baseUrl) { mutableStateOf(false) }
    var error by remember(id, session, baseUrl) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs the first fetch on entry and again whenever id, session or base URL changes; a call
    // made while a fetch is running does nothing, because of the loading flag.
    LaunchedEffect(id, session, baseUrl) {
        load(id, session, baseUrl, { info = it }, scope, loading) { error = it }
    }

    // Back is ignored while a request runs, the same as the disabled toolbar button.
    BackHandler(enabled = true) { if (!loading.value) back() }
    Scaffold(topBar = { TopAppBar(title = { Text("Web Order") }, navigationIcon = {
        TextButton(onClick = back, enabled = !loading.value) { Text("Geri") }
    }) }) { inner ->
        Column(
            Modifier.padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The credentials stay on screen until they are dismissed here or until the next
            // update clears them.
            created?.let {
                Text("Kullanıcı adı · ${it.code}\nŞifre · ${it.password}", style = MaterialTheme.typography.titleMedium)
                Text("Bu şifre yalnızca bir kez gösterilir. Müşterinizle güvenli bir şekilde paylaşın.")
                TextButton(onClick = { created = null }) { Text("Şifreyi ekrandan kaldır") }
            }
            // The local copy lets the compiler smart-cast the delegated state to non-null.
            val current = info
            if (current == null) {
                // Shown only when no record is loaded and nothing is running, for example after
                // the first fetch failed.
                if (!loading.value) TextButton(onClick = { load(id, session, baseUrl, { info = it }, scope, loading) { error = it } }) {
                    Text("Web Order bilgisini yeniden al")
                }
            } else {
                Text("${current.name} · ${current.code}")
                Text(
                    if (current.isWebOrderEnabled) "Erişim açık" else "Erişim kapalı",
                    style = MaterialTheme.typography.titleMedium
                )
                Text("Erişim açıkken müşteriniz Web Order üzerinden sipariş verebilir. Şifre yenilendiğinde önceki şifre geçersiz olur.")
                if (current.isWebOrderEnabled) {
                    OutlinedButton(onClick = { confirmEnable = false }, enabled = !loading.value) {
                        Text("Erişimi kapat")
                    }
                    // Renewing sends enabled = true again for a customer who already has access,
                    // and the password in the reply is what the created block shows.
                    Button(onClick = { confirmEnable = true }, enabled = !loading.value) {
                        Text("Şifreyi yenile")
                    }
                } else if (current.isActive) {
                    // Enabling skips the confirmation dialog and calls update directly with true.
                    Button(
                        onClick = { update(info, id, session, baseUrl, { created = it },
                            { info = it }, scope, loading, { error = it }, true) },
                        enabled = !loading.value
                    ) { Text("Erişimi aç") }
                }
                if (!current.isActive) Text("Pasif müşteriye erişim açılamaz. Önce müşteri kartını aktifleştirin.")
            }
        }
    }
    // The confirm handler captures the chosen value before clearing the state, so update still
    // gets true for renew or false for disable.
    confirmEnable?.let { enabled ->
        AlertDialog(onDismissRequest = { confirmEnable = null }, confirmButton = {
            TextButton(onClick = {
                confirmEnable = null
                update(info, id, session, baseUrl, { created = it },
                    { info = it }, scope, loading, { error = it }, enabled)
            }) { Text("Onayla") }
        }, dismissButton = { TextButton(onClick = { confirmEnable = null }) { Text("Vazgeç") } },
            title = { Text(if (enabled) "Şifreyi yenile" else "Erişimi kapat") },
            text = { Text(
                if (enabled) "Mevcut şifre geçersiz olacak. Yeni şifre oluşturulsun mu?"
                else "Müşterinin Web Order erişimi kapatılsın mı?"
            ) })
    }
}

// Starts a request unless one is already running or the session has changed.
private fun CoroutineScope.runRequest(
    expectedSession: MobileSessionScope?,
    expectedBaseUrl: String,
    loading: MutableState<Boolean>,
    setError: (String?) -> Unit,
    block: suspend () -> Unit
) {
    // The loading check is the only guard against overlapping requests; for a double tap, the
    // second tap sees loading as true and returns.
    if (loading.isLoading() || !isCurrent(expectedSession, expectedBaseUrl)) return
    loading.value = true
    // Clears any old message, so only this request's failure can show.
    setError(null)
    // The finally block resets loading on success, on failure and on cancellation alike.
    launch {
        // Cancellation is rethrown so that the coroutine ends when its scope is cancelled; any
        // other exception becomes a user message, and only while the session and base URL still
        // match.
        try { block() } catch (ex: CancellationException) { throw ex } catch (ex: Exception) {
            if (isCurrent(expectedSession, expectedBaseUrl))
                setError(userMessage(ex, "Web Order erişimi güncellenemedi."))
        } finally { loading.value = false }
    }
}

private fun load(
    customerId: Long,
    expectedSession: MobileSessionScope?,
    expectedBaseUrl: String,
    setInfo: (CustomerWebOrderInfo?) -> Unit,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    setError: (String?) -> Unit
) {
    scope.runRequest(expectedSession, expectedBaseUrl, loading, setError) {
        val response = ApiProvider.api.customerWebOrder(customerId)
        if (isCurrent(expectedSession, expectedBaseUrl)) setInfo(response)
    }
}

private fun MutableState<Boolean>.isLoading(): Boolean = value

/**
 * Works on the info snapshot taken when the button was tapped, and sends that record's token
 * together with the new enabled flag.
 */
private fun update(
    info: CustomerWebOrderInfo?,
    customerId: Long,
    expectedSession: MobileSessionScope?,
    expectedBaseUrl: String,
    setCreated: (CustomerWebOrderChange?) -> Unit,
    setInfo: (CustomerWebOrderInfo?) -> Unit,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    setError: (String?) -> Unit,
    isEnabled: Boolean
) {
    // Without a loaded record nothing is sent, because the token comes from that record.
    val record = info ?: return
    // The shown password is cleared before runRequest makes its checks, so it disappears even when
    // the request is then skipped.
    setCreated(null)
    scope.runRequest(expectedSession, expectedBaseUrl, loading, setError) {
        val response = ApiProvider.api.changeCustomerWebOrder(customerId, record.token, JsonObject().apply {
            addProperty("enabled", isEnabled)
        })
        if (isCurrent(expectedSession, expectedBaseUrl)) {
            // A password is kept only when the reply carries one; a reply to a disable request
            // with a null password leaves created empty.
            setCreated(if (response.password != null) response else null)
            // Only the enabled flag is taken from the reply, while name, code, token and isActive
            // are kept from the earlier record.
            setInfo(record.copy(isWebOrderEnabled = response.enabled))
        }
    }
}
