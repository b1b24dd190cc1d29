/*
 * Runs a background loop that polls the server's mobile usage policy, applies it, and then,
 * depending on the online state, user type and permissions, prepares offline data, flushes queued
 * records, sends field records, stores the field-day status and refreshes the stored bundle. The
 * loop and the dialog share the same MutableState holders, which are passed into
 * automaticFieldDayDownload so that it can report progress, errors and success back to the dialog.
 * A lifecycle observer sets appVisible, which is a key of the loop, so the loop stops when the app
 * is stopped and starts fresh when it is started. After each suspending server call, the loop
 * compares the live scope and base URL with the captured ones and discards results from a previous
 * account or server.
 */
package com.telmetix.app

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.FieldSync
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Step labels, passed to FieldTransferProgress together with the current index held in stepState.
 */
private val downloadSteps = listOf(
    "Bekleyen kayıtlar kontrol ediliyor",
    "Ziyaretler ve servis formları alınıyor",
    "Veriler doğrulanıp cihazda saklanıyor",
    "Tamamlandı"
)

/**
 * Both parameters are keys of the polling effect, so a change to either one cancels the running
 * loop and starts a new one.
 */
@Composable
fun AutomaticFieldDay(permissions: Set<String>, enabled: Boolean) {
    // These values are captured on each composition, and the loop compares them with the live
    // ApiProvider values to detect an account or server switch.
    val currentScope = ApiProvider.currentScope
    val baseURL = ApiProvider.baseURL
    val context = LocalContext.current
    // runCatching turns a failure of get() into null, and with a null store the loop returns at
    // once and no dialog is drawn.
    val fieldDayStore = runCatching { FieldDayStore.get() }.getOrNull()
    val scope = rememberCoroutineScope()
    val usageMode by MobileUsagePolicy.changes.collectAsState()
    var usageModeNoticeShown by remember { mutableStateOf(false) }
    // The notice appears only when changes emits true, the user has not dismissed it yet, and the
    // current mode is Offline.
    if (usageMode == true && !usageModeNoticeShown && MobileUsagePolicy.mode.value == MobileUsageMode.Offline) {
        AppAlertDialog(
            onDismissRequest = { usageModeNoticeShown = true },
            title = { Text("Çevrimdışı mobil kullanım") },
            text = { Text("WebUI alan kullanımı çevrimdışı çalışma için ayarlandı. Kayıtlarınız cihazda kuyruğa alınacak ve bağlantı dönünce gönderilecek.") },
            confirmButton = { KobiTextButton(onClick = { usageModeNoticeShown = true }) { Text("Tamam") } }
        )
    }
    // Clearing the flag whenever changes is not true lets the notice show again at the next true
    // emission.
    if (usageMode != true) usageModeNoticeShown = false
    val lifecycleOwner = LocalLifecycleOwner.current
    // The state starts from the lifecycle's current state, so a composable that enters while
    // already started begins as visible without waiting for ON_START.
    var appVisible by remember { mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    // These holders are keyed by scope and base URL, so switching account or server resets the
    // prompt, cache flag and download code, while the running, error, success and step holders
    // persist.
    val promptState = remember(currentScope, baseURL) { mutableStateOf(false) }
    var showPrompt by promptState
    // The holders themselves, not their values, are passed to automaticFieldDayDownload so that
    // its updates reach this dialog.
    val runningState = remember { mutableStateOf(false) }
    val running by runningState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    val successState = remember { mutableStateOf(false) }
    val success by successState
    val fromCacheState = remember(currentScope, baseURL) { mutableStateOf(false) }
    val fromCache by fromCacheState
    val downloadCodeState = remember(currentScope, baseURL) { mutableStateOf("") }
    var downloadCode by downloadCodeState
    val stepState = remember { mutableStateOf(0) }
    val step by stepState
    // The observer is added per lifecycle owner and removed on dispose, so an owner change or
    // leaving composition does not leave a stale observer writing appVisible.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) appVisible = true
            if (event == Lifecycle.Event.ON_STOP) appVisible = false
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    LaunchedEffect(enabled, appVisible, currentScope, baseURL, permissions) {
        // The loop does nothing while disabled, in the background, without a scope, or without a
        // store.
        if (!enabled || !appVisible || currentScope == null || fieldDayStore == null) return@LaunchedEffect
        // Both values are local to one run of the loop, so a restart triggered by a key change
        // forgets the last preparation and revision; a value of 0 means no preparation has
        // happened in this run.
        var lastPrepareAt = 0L
        var lastRevision: String? = null
        while (isActive) {
            var revision: String? = null
            // A failed policy fetch is swallowed: revision stays null, and this pass uses the mode
            // and online flags that were applied earlier.
            try {
                val policy = ApiProvider.api.mobileUsagePolicy()
                // Drop a response that arrives after the session scope or server changed.
                if (ApiProvider.currentScope != currentScope || ApiProvider.baseURL != baseURL) {
                    return@LaunchedEffect
                }
                // The flag is read before apply so that a change from not online-only to
                // online-only can be detected.
                val previousOnlineOnly = MobileUsagePolicy.onlineOnly.value
                MobileUsagePolicy.apply(
                    policy.get("mobileUsageMode").asString,
                    baseURL,
                    currentScope,
                    policy.get("onlineOnly")?.asBoolean ?: MobileUsagePolicy.onlineOnly.value
                )
                // The session is cleared only on the false-to-true change, not again on every pass
                // while online-only stays true.
                if (!previousOnlineOnly && MobileUsagePolicy.onlineOnly.value) {
                    fieldDayStore.clearSession(baseURL)
                }
                revision = policy.get("revision").asString
                MobileUsagePolicy.observeRevision(revision)
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the effect stops the loop instead of
                // being absorbed.
                if (e is CancellationException) throw e
            }
            // A remembered revision is only used to skip preparation in hybrid mode.
            if (MobileUsagePolicy.mode.value != MobileUsageMode.Hybrid) lastRevision = null
            // This branch runs when the policy is not online and the user is not a Cashier;
            // Cashiers always go to the else branch.
            if (!MobileUsagePolicy.online && ApiProvider.currentUserType != "Cashier") {
                // In Offline mode the loop only stores the status for users who can manage the
                // day, then waits 10 s, with no preparation, flush, sync or prompt.
                if (MobileUsagePolicy.mode.value == MobileUsageMode.Offline) {
                    showPrompt = false
                    if (MobileWorkspacePolicy.canManageDay(ApiProvider.currentUserType, permissions)) {
                        try {
                            val status = ApiProvider.api.fieldDayStatus()
                            if (ApiProvider.currentScope == currentScope && ApiProvider.baseURL == baseURL) {
                                fieldDayStore.status(baseURL, currentScope, status)
                            }
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                        }
                    }
                    delay(10_000L)
                    continue
                }
                // Example for needsPreparation: permissions {"Sales.Field.ManageOwn"} give false,
                // {"Sales.Orders.View"} give true, and a ServiceTechnician is always true.
                val canManageDay = MobileWorkspacePolicy.canManageDay(ApiProvider.currentUserType, permissions)
                // Service technicians and users with back-office permissions need offline data prepared.
                val needsPreparation = ApiProvider.currentUserType == "ServiceTechnician" ||
                    permissions.any {
                        it.startsWith("Inventory.") || it.startsWith("Purchasing.") || it.startsWith("Finance.") ||
                            (it.startsWith("Sales.") && !it.startsWith("Sales.Field."))
                    }
                // Users who need no preparation accept changes even if the flush throws; users who
                // need it accept changes only after flush and prepare both complete.
                var acceptChanges = !needsPreparation
                try {
                    // Queued offline records are flushed only for users who cannot manage the day.
                    if (!canManageDay) OfflineBusiness.flush(baseURL, currentScope)
                    if (needsPreparation) {
                        // Example: with a preparation at 100000 ms and now at 120000 ms,
                        // sincePrepare is 20000, which is under 30000, so the step is deferred if
                        // the revision is unchanged and canDeferIdleCheck agrees. On the first
                        // pass, lastPrepareAt is 0, so sincePrepare equals the device uptime.
                        val sincePrepare = SystemClock.elapsedRealtime() - lastPrepareAt
                        // An unchanged hybrid revision allows skipping a recent preparation.
                        val deferred = MobileUsagePolicy.mode.value == MobileUsageMode.Hybrid &&
                            revision != null && revision == lastRevision && sincePrepare < 30_000L &&
                            OfflineBusiness.canDeferIdleCheck(baseURL, currentScope, permissions)
                        // The time and revision are recorded only after prepare returns, so a
                        // failed preparation is retried on the next pass.
                        if (!deferred) {
                            OfflineBusiness.prepare(baseURL, currentScope, permissions)
                            lastPrepareAt = SystemClock.elapsedRealtime()
                            lastRevision = revision
                        }
                    }
                    acceptChanges = true
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
                // Users who cannot manage the day finish each pass here and never reach the
                // prompt, sync or refresh steps.
                if (!canManageDay) {
                    if (acceptChanges) MobileUsagePolicy.acceptedChanges()
                    delay(10_000L)
                    continue
                }
                // The !showPrompt condition keeps the download from starting again while the
                // dialog is open. The call is made inline, so the loop waits until the download
                // returns.
                if (ApiProvider.currentScope == currentScope && fieldDayStore.enabled(baseURL, currentScope) &&
                    fieldDayStore.needsPrompt(baseURL, currentScope) && !showPrompt
                ) {
                    showPrompt = true
                    automaticFieldDayDownload(fieldDayStore, currentScope, context, baseURL, permissions, runningState, errorState, successState, fromCacheState, downloadCodeState, stepState, promptState)
                }
                try {
                    FieldSync.send(context, baseURL, currentScope)
                } catch (e: Exception) {
                    // TimeoutCancellationException is a CancellationException, so it is excluded
                    // here: a timeout keeps the loop running, while a real cancellation still
                    // propagates.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                try {
                    // The status call is capped at 10 s, and the store write is moved to the IO
                    // dispatcher.
                    val status = withTimeout(10_000L) { ApiProvider.api.fieldDayStatus() }
                    // Ignore a status that arrives after the account or server changed.
                    if (ApiProvider.currentScope == currentScope && ApiProvider.baseURL == baseURL) {
                        withContext(Dispatchers.IO) { fieldDayStore.status(baseURL, currentScope, status) }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                // This second check catches a prompt that only becomes needed because of the
                // status stored just above.
                if (ApiProvider.currentScope == currentScope && fieldDayStore.enabled(baseURL, currentScope) &&
                    fieldDayStore.needsPrompt(baseURL, currentScope) && !showPrompt
                ) {
                    showPrompt = true
                    automaticFieldDayDownload(fieldDayStore, currentScope, context, baseURL, permissions, runningState, errorState, successState, fromCacheState, downloadCodeState, stepState, promptState)
                }
                try {
                    // running reads the live value of runningState, so the refresh is skipped
                    // while a download is in progress; the refresh is capped at 45 s.
                    if (!running) {
                        withTimeout(45_000L) { fieldDayStore.refresh(baseURL, currentScope, permissions) }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                // The non-online branch always waits a fixed 10 s and skips the interval at the
                // bottom of the loop.
                delay(10_000L)
                continue
            } else {
                // When online, the prompt is hidden, and only SalesRepresentatives with
                // Sales.Field.ManageOwn poll and store the status.
                showPrompt = false
                if (MobileUsagePolicy.online &&
                    ApiProvider.currentUserType == "SalesRepresentative" &&
                    permissions.contains("Sales.Field.ManageOwn")
                ) {
                    try {
                        val status = ApiProvider.api.fieldDayStatus()
                        // Ignore a status that arrives after the account or server changed.
                        if (ApiProvider.currentScope == currentScope && ApiProvider.baseURL == baseURL) {
                            fieldDayStore.status(baseURL, currentScope, status)
                        }
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                    }
                }
            }
            // Example: a WebUser waits 30000 ms between passes, and every other user type waits
            // 10000 ms.
            val interval = if (ApiProvider.currentUserType == "WebUser") 30_000L else 10_000L
            delay(interval)
        }
    }

    // The confirm button launches the download in the composition's coroutine scope, so the
    // download keeps running when the polling loop restarts; after success, the same button only
    // closes the dialog.
    if (showPrompt && currentScope != null && fieldDayStore != null) {
        AppAlertDialog(
            onDismissRequest = { if (!running) { showPrompt = false; fieldDayStore.prompted(baseURL, currentScope, FieldDayStore.today()) } },
            title = { Text("Saha Günü") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Bugün ve sonraki bir ayın ziyaret bilgileri cihazda güvenli saklanır. ${FieldDayStore.today()}")
                    // The code field is shown only before success, while no download is running,
                    // and when the store reports an open day.
                    if (!success && !running && fieldDayStore.openDay(baseURL, currentScope) != null) {
                        OutlinedTextField(
                            value = downloadCode,
                            onValueChange = { downloadCode = it },
                            label = { Text("İndirme kodu") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                            singleLine = true
                        )
                    }
                    if (running) FieldTransferProgress(step, downloadSteps)
                    if (success) Text("Veri paketi tamamen alındı ve cihazda saklandı.")
                    // When the result came from the cache, its message uses the normal text color
                    // instead of the error color.
                    error?.let { Text(it, color = if (fromCache) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error) }
                    // The bundle is read again on every recomposition, and any failure becomes
                    // null, which hides the stored range line.
                    val bundle = runCatching { fieldDayStore.bundle(baseURL, currentScope, permissions) }.getOrNull()
                    if (bundle != null) {
                        Text(
                            "Saklanan aralık: ${bundle.get("from").asString} – ${bundle.get("until").asString}",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            },
            confirmButton = {
                KobiTextButton(
                    onClick = {
                        if (success) showPrompt = false
                        else scope.launch { automaticFieldDayDownload(fieldDayStore, currentScope, context, baseURL, permissions, runningState, errorState, successState, fromCacheState, downloadCodeState, stepState, promptState) }
                    },
                    enabled = !running
                ) { Text(if (success) "Tamam" else "Başlat") }
            },
            dismissButton = {
                if (!success) KobiTextButton(
                    onClick = { showPrompt = false; fieldDayStore.prompted(baseURL, currentScope, FieldDayStore.today()) },
                    enabled = !running
                ) { Text(if (fromCache) "Kapat" else "Şimdi değil") }
            }
        )
    }
}
