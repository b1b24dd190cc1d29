/*
 * Loads the administrative list of desktop devices for the active server and session, shows each
 * as a card, and lets the user confirm a disconnect. State keyed on the base URL and session scope
 * resets when either changes. A reload counter restarts the fetch. Results and errors pass through
 * isCurrent first, so a reply that arrives after a server or session switch is dropped. The
 * confirm action comes from RevokeDeviceClick, which receives the same state holders.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Composes the device list, or the users admin screen in its place once that is opened. The top
 * bar arrow invokes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DesktopDevicesScreen(back: () -> Unit) {
    // Both values are read on every recomposition and key the remembers and the effect, so
    // switching server or session discards the list, pending dialog, error and users flag.
    val origin = ApiProvider.baseURL
    val identity = ApiProvider.currentScope
    val scope = rememberCoroutineScope()
    val filter = rememberRecordListFilter(identity ?: Unit, origin)
    val response = remember(origin, identity) { mutableStateOf<JsonObject?>(null) }
    val pendingDisconnect = remember(origin, identity) { mutableStateOf<JsonObject?>(null) }
    val error = remember(origin, identity) { mutableStateOf<String?>(null) }
    // Loading, busy and the reload counter have no keys, so they keep their values across a server
    // or session change.
    val loading = remember { mutableStateOf(false) }
    val openUsers = remember(origin, identity) { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // Incrementing this changes a key of the effect below, cancelling any running fetch and
    // starting another; the refresh button moves it from 0 to 1, then 2.
    val reload = remember { mutableIntStateOf(0) }

    // The error is cleared up front, but the old response stays on screen until a new one replaces
    // it.
    LaunchedEffect(origin, identity, reload.intValue) {
        loading.value = true
        error.value = null
        try {
            val nextResponse = ApiProvider.api.administrativeDesktopDevices()
            // The origin and identity captured at launch must still match the provider's, or the
            // reply is discarded.
            if (isCurrent(origin, identity)) response.value = nextResponse
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            if (isCurrent(origin, identity)) {
                error.value = userMessage(exception, "Masaüstü cihazları yüklenemedi.")
            }
        } finally {
            // This runs after success, failure and cancellation alike, so the refresh button is
            // re-enabled after every run.
            loading.value = false
        }
    }

    if (openUsers.value) {
        MobileAdminScreen(AdminRoute(AdminArea.Users)) { openUsers.value = false }
        // Returning here skips the scaffold and dialog; closing the users screen clears the flag
        // and recomposes this screen.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Masaüstü Cihazları") },
                navigationIcon = {
                    IconButton(
                        onClick = back,
                        enabled = !busy.value
                    ) { Icon(Icons.Outlined.ArrowBack, contentDescription = "Geri dön") }
                },
                actions = {
                    TextButton(
                        onClick = { openUsers.value = true },
                        enabled = !busy.value
                    ) { Text("Kullanıcılar") }
                    IconButton(
                        onClick = { reload.intValue += 1 },
                        enabled = !busy.value && !loading.value
                    ) { Icon(Icons.Outlined.Refresh, contentDescription = "Masaüstü cihazlarını yenile") }
                }
            )
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Text(
                    "Masaüstü aygıtları yalnızca doğrulanmış hesabın oturumundan tedarik edilir. Bu ekran köprü bağlantısını keser; hesap erişimini değiştirmez.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The loading row appears above any list already shown, because a reload does not
            // clear the response.
            if (loading.value) item { LoadingBody() }
            val message = error.value
            if (message != null) {
                item {
                    Text(message, color = MaterialTheme.colorScheme.error)
                }
                // An error hides the list even when an older response is still held, until the
                // next fetch clears the error.
                return@LazyColumn
            }
            val body = response.value
            // A missing body or "items" array gives an empty list, and non-object elements are
            // skipped; for example, [{…}, 3, {…}] yields two devices.
            val items = body?.getAsJsonArray("items")?.mapNotNull { it as? JsonObject }.orEmpty()
            if (items.isEmpty()) {
                item { EmptyPanel("Bu hesapta etkin masaüstü aygıtı yok.") }
            } else {
                // The id text is the lazy list key, and LazyColumn requires unique keys, so two
                // devices sharing an id cannot be listed together.
                items(items, key = { sText(it, "id") }) { device ->
                    val network = sText(device, "networkLabel")
                    val lastSeen = sText(device, "lastSeenAt")
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        tonalElevation = 1.dp
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Icon(Icons.Outlined.Devices, null, tint = MaterialTheme.colorScheme.primary)
                            Column(modifier = Modifier.weight(1f)) {
                                Text(sText(device, "deviceName"), style = MaterialTheme.typography.titleSmall)
                                Text(
                                    "${sText(device, "email")} · $lastSeen",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                Text(
                                    "$network · ${sText(device, "deviceId")}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            // Tapping only marks the device as pending; nothing is sent until the
                            // dialog is confirmed.
                            TextButton(
                                onClick = { pendingDisconnect.value = device },
                                enabled = !busy.value
                            ) { Text("Bağlantıyı keser") }
                        }
                    }
                }
            }
        }
    }

    // The dialog stays open while a device is pending. Dismissing or cancelling clears it, and the
    // confirm handler gets the chosen device with the busy, error, response and reload state.
    pendingDisconnect.value?.let { device ->
        AlertDialog(
            onDismissRequest = { pendingDisconnect.value = null },
            confirmButton = {
                TextButton(
                    onClick = RevokeDeviceClick(scope, pendingDisconnect, response, origin, identity, busy, error, device, reload)
                ) { Text("Kes") }
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingDisconnect.value = null }
                ) { Text("İptal") }
            },
            title = { Text("Masaüstü bağlantısı kesilsin mi?") },
            text = { Text(sText(device, "email") + "\n" + sText(device, "deviceId")) }
        )
    }
}

// Results are applied only while the server and session that started the request are still active.
internal fun isCurrent(
    origin: String,
    identity: MobileSessionScope?
): Boolean = origin == ApiProvider.baseURL && identity == ApiProvider.currentScope
