/*
 * Shows the screen where the active branch links an Android phone as its SMS sender: it loads the
 * integration state, offers the gateway APK for download, and lets the user create a pairing code
 * or cancel the link after a confirmation dialog. Every network call goes through runSmsAction,
 * which lets only one action run at a time, sets busy while it runs and turns failures into an
 * error message. The session is the pair of ApiProvider.currentScope and ApiProvider.baseURL. Work
 * started under one session may not write its results once that pair has changed, as
 * isCurrentSession decides.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SmsIntegrationCode
import com.telmetix.app.data.SmsIntegrationState
import com.telmetix.design.KobiContactPhoneField
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SmsIntegrationScreen(back: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both values are read again on each recomposition. Because the states below are keyed on
    // them, a new session gives them fresh values and makes the LaunchedEffect load again.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val record = remember(identity, origin) { mutableStateOf<SmsIntegrationState?>(null) }
    val phone = remember(identity, origin) { mutableStateOf("") }
    val code = remember(identity, origin) { mutableStateOf<SmsIntegrationCode?>(null) }
    val created = remember(identity, origin) { mutableStateOf<Pair<String, String>?>(null) }
    val confirmation = remember(identity, origin) { mutableStateOf<Boolean?>(null) }
    // details and busy take no keys, so they keep their values when identity or origin changes.
    val details = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    val message = remember(identity, origin) { mutableStateOf<String?>(null) }
    // The system file picker returns null when the user backs out, and then nothing is downloaded.
    // A chosen uri starts the download as a guarded action.
    val download = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.android.package-archive"),
    ) { uri ->
        if (uri != null) runSmsAction(scope, busy, identity, origin, error) {
            downloadSmsGateway(identity, origin, context, uri, message)
        }
    }
    // The load runs on first composition and again whenever identity or origin changes. Passing
    // true makes the phone field show the number stored on the server.
    LaunchedEffect(identity, origin) {
        runSmsAction(scope, busy, identity, origin, error) {
            loadSmsIntegration(identity, origin, record, phone, true)
        }
    }
    // A non-null pair holds a path and a title. While it is set, ManagementScreen takes the place
    // of this screen, and the early return skips the BackHandler and the dialog below. Its
    // callback clears the pair to come back here.
    val pending = created.value
    if (pending != null) {
        ManagementScreen(pending.first, pending.second) { created.value = null }
        return
    }
    // Null means no dialog, true means the pairing confirmation and false means the cancel-link
    // confirmation. It is read here and drawn after the Scaffold.
    val pendingConfirmation = confirmation.value
    // Back is ignored while an action runs, so the user cannot leave during a request.
    BackHandler { if (!busy.value) back() }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Telefon bağlantısı") }, navigationIcon = { BackIcon(back, busy.value) }) },
    ) { inner ->
        Column(
            Modifier.padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            message.value?.let { Text(it) }
            // This retry button shows only when no record exists and nothing is running, for
            // example after the first load failed.
            if (record.value == null && !busy.value) {
                Button(onClick = {
                    runSmsAction(scope, busy, identity, origin, error) {
                        loadSmsIntegration(identity, origin, record, phone, true)
                    }
                }) { Text("Telefonu bağla") }
            }
            record.value?.let { state ->
                Text("uKobi SMS", style = MaterialTheme.typography.titleLarge)
                Text("Android · Telefon açık, internete bağlı ve tek SIM takılı olmalı.")
                if (state.apkAvailable) OutlinedButton(
                    onClick = { download.launch(smsApkFileName(state)) },
                    enabled = !busy.value,
                ) { Text("APK indir") } else Text("APK henüz yayımlanmadı.")
                Text("Uygulamayı Android telefona kurun. Eşleştirme kodunu girip izinleri verin. uKobi SMS’i başlattıktan sonra bildirim ayarlarını açın.")
                Text("SMS ücretleri operatörünüzün tarifesine göre hesaplanır.")
                Text("Telefon bağlantısı", style = MaterialTheme.typography.titleLarge)
                // connected wins over enabled. connected=false with enabled=true gives
                // "Çevrimdışı", and both false gives "Eşlenmedi".
                Text(if (state.connected) "Bağlı" else if (state.enabled) "Çevrimdışı" else "Eşlenmedi")
                Text("Bu bağlantı aktif şubenize özeldir.")
                state.lastSeen?.let { Text("Son bağlantı · ${formatBranchLocationTime(it)}") }
                KobiContactPhoneField(
                    "SIM telefon numarası",
                    phone.value,
                    { phone.value = it },
                    enabled = !busy.value,
                )
                // Neither button calls the server directly. Each only opens the confirmation
                // dialog. Creating a code also needs a phone number that is not blank.
                Button(
                    onClick = { confirmation.value = true },
                    enabled = !busy.value && phone.value.isNotBlank(),
                ) { Text("Eşleştirme kodu oluştur") }
                OutlinedButton(
                    onClick = { confirmation.value = false },
                    enabled = !busy.value,
                ) { Text("Bağlantıyı iptal et") }
                // Closing the code only clears it on this screen.
                code.value?.let { item ->
                    Text("uKobi SMS’e bu kodu girin")
                    Text(item.code, style = MaterialTheme.typography.headlineMedium)
                    Text("Tek kullanımlık · 10 dakika geçerli. Kodu paylaşmayın.")
                    TextButton(onClick = { code.value = null }) { Text("Kapat") }
                }
                TextButton(onClick = { details.value = !details.value }) {
                    Text("Önemli bilgiler")
                }
                if (details.value) {
                    Text("Yeni kod mevcut telefon bağlantısını iptal eder. Önceki telefonun bekleyen mesajları yeni telefona aktarılmaz. Doğrulama kodları 5 dakika, servis bildirimleri 24 saat bekler. Sonucu belirsiz SMS’ler tekrar gönderilmez.")
                }
                TextButton(onClick = { created.value = "/Service/Notifications" to "Bildirim ayarları" }) { Text("Bildirim ayarlarını yönet") }
                // The permission set is read from ApiProvider on each recomposition. Without this
                // permission the three settings links are hidden.
                if (ApiProvider.currentPermissions.contains("Service.Management.ManageSettings")) {
                    TextButton(onClick = { created.value = "/Service/Settings" to "Servis ayarları" }) {
                        Text("Servis ayarlarını yönet")
                    }
                    TextButton(onClick = { created.value = "/Service/NotificationTemplates" to "Bildirim şablonları" }) {
                        Text("Bildirim şablonlarını yönet")
                    }
                    TextButton(onClick = { created.value = "/Service/SmsHandsets" to "Varsayılan SIM telefonları" }) {
                        Text("Varsayılan SIM telefonlarını yönet")
                    }
                }
            }
        }
    }
    // Dismissing the dialog or pressing İptal sets confirmation back to null. The confirm handler
    // gets pair and every state it may update.
    pendingConfirmation?.let { pair ->
        AlertDialog(
            onDismissRequest = { confirmation.value = null },
            title = { Text(if (pair) "Eşleştirme kodu oluştur" else "Bağlantıyı iptal et") },
            text = {
                Text(
                    if (pair) "Yeni kod mevcut telefon bağlantısını iptal eder. Devam edilsin mi?"
                    else "Aktif şubenin telefon bağlantısı iptal edilsin mi?",
                )
            },
            confirmButton = { TextButton(onClick = SmsIntegrationPairAction(confirmation, record, pair, phone, identity, origin, code, message, scope, busy, error)) { Text("Devam et") } },
            dismissButton = { TextButton(onClick = { confirmation.value = null }) { Text("İptal") } },
        )
    }
}

internal suspend fun loadSmsIntegration(
    identity: MobileSessionScope?,
    origin: String,
    record: MutableState<SmsIntegrationState?>,
    phone: MutableState<String>,
    replacePhone: Boolean,
) {
    // The request runs before the session check. A reply that arrives after the session has
    // changed is thrown away and does not overwrite the new session's state.
    val scope = ApiProvider.api.smsIntegration()
    if (!isCurrentSession(identity, origin)) return
    record.value = scope
    // With false, the number the user typed is kept and only the record is refreshed.
    if (replacePhone) phone.value = scope.phone
}

// Ignores the request while another one runs or after the session changed.
internal fun runSmsAction(
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    identity: MobileSessionScope?,
    origin: String,
    error: MutableState<String?>,
    work: suspend () -> Unit,
) {
    // busy is set to true before the coroutine starts, so a second tap in the same frame is
    // already rejected.
    if (busy.value || !isCurrentSession(identity, origin)) return
    // Any error from an earlier action is cleared when a new one starts.
    busy.value = true; error.value = null
    coroutine.launch {
        try {
            work()
        } catch (exception: CancellationException) {
            // Cancellation is rethrown instead of shown, for example when the composition leaves
            // and rememberCoroutineScope is cancelled.
            throw exception
        } catch (exception: Exception) {
            // A failure from an old session leaves the current screen's error as it is.
            if (isCurrentSession(identity, origin)) {
                error.value = exception.userMessage("SMS bağlantısı işlemi tamamlanamadı.")
            }
        } finally {
            // Runs on success, on failure and on cancellation, so busy always goes back to false.
            busy.value = false
        }
    }
}

/**
 * The scope and the base URL must both match. Either one changing counts as a different session.
 */
internal fun isCurrentSession(identity: MobileSessionScope?, origin: String): Boolean {
    return identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
}
