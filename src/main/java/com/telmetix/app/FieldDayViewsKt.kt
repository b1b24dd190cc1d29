/*
 * Renders the field-day toolbar that lets a field user start and end a work day, send pending
 * records, download fresh data and rerun a saved route, plus the dialogs these actions open. A
 * panel state is loaded from FieldDayStore on the IO dispatcher and decides which buttons appear.
 * Local state flags (busy, sending, synchronizing, refreshDialog, dialogEnd) decide which modal is
 * visible, and every change to that set is reported to the caller. Each action runs in a coroutine
 * and updates transferStep so the progress views can advance. Starting or ending a day first needs
 * a location grant, then a kilometre entry.
 */
package com.telmetix.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayActions
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.FieldSync
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.WebDecisionInbox
import com.telmetix.design.KobiTextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Labels indexed by transferStep 0 to 3 in FieldTransferProgress; the success path of a download
 * always ends on index 3, the last label.
 */
private val downloadSteps = listOf("Bekleyen kayıtlar kontrol ediliyor", "Ziyaretler ve servis formları alınıyor", "Veriler doğrulanıp cihazda saklanıyor", "Tamamlandı")

/**
 * Accent colours for the four toolbar actions; FieldStartColor is reused for the completed-day
 * label further down.
 */
private val FieldDownloadColor = androidx.compose.ui.graphics.Color(0xFF2563EB)
private val FieldStartColor = androidx.compose.ui.graphics.Color(0xFF15803D)
private val FieldEndColor = androidx.compose.ui.graphics.Color(0xFFB45309)
private val FieldSendColor = androidx.compose.ui.graphics.Color(0xFF7C3AED)

/**
 * compact drops fillMaxWidth and the flexible spacer, showDownloadActions switches the sync button
 * style and hides download and refresh, and onDayEnded fires only after an end-of-day call
 * succeeds.
 */
@Composable
fun FieldDayPanel(
    permissions: Set<String>,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    showDownloadActions: Boolean = true,
    onModalVisibilityChanged: (Boolean) -> Unit = {},
    onDayEnded: () -> Unit = {}
) {
    // In Online mode a user without Sales.Field.ManageOwn gets nothing rendered; a missing current
    // scope or a failed canManageDay check also returns before any UI is drawn.
    val usageMode by MobileUsagePolicy.mode.collectAsState()
    if (usageMode == MobileUsageMode.Online && !permissions.contains("Sales.Field.ManageOwn")) return
    val scope = ApiProvider.currentScope ?: return
    val base = ApiProvider.baseURL
    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()
    if (!MobileWorkspacePolicy.canManageDay(ApiProvider.currentUserType, permissions)) return
    val revision by FieldDayStore.revision.collectAsState()
    // A throwing FieldDayStore.get() becomes null, so every later store?. call degrades: the
    // starting kilometres come out empty and no offline snapshot can be loaded.
    val store = runCatching { FieldDayStore.get() }.getOrNull()
    // Three states: null means no day dialog, true is the end-of-day dialog, false is the
    // start-of-day one; keying on scope and base resets it when the account or server changes.
    var dialogEnd by remember(scope, base) { mutableStateOf<Boolean?>(null) }
    // Raw kilometre text, parsed only when the day dialog is confirmed.
    var km by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var cachedFallback by remember(scope, base) { mutableStateOf(false) }
    var refreshDialog by remember(scope, base) { mutableStateOf(false) }
    var downloadCode by remember(scope, base) { mutableStateOf("") }
    // Progress index 0 to 3, pushed by the synchronize and downloadSales callbacks and forced to 3
    // on success or 0 on a failed send.
    var transferStep by remember { mutableStateOf(0) }
    // sending keeps FieldTransferDialog on screen; synchronizing is passed to that dialog as well.
    var sending by remember { mutableStateOf(false) }
    var synchronizing by remember { mutableStateOf(false) }
    // Any open dialog or running job counts as modal, so the caller is told while work is still in
    // progress even if no dialog is shown.
    val modalVisible = dialogEnd != null ||
        refreshDialog ||
        busy ||
        sending ||
        synchronizing
    // Keyed on the Boolean, so the callback fires once on first composition and then on every
    // true/false flip.
    LaunchedEffect(modalVisible) { onModalVisibilityChanged(modalVisible) }
    // The launcher callback receives only the grant map, so the requested dialog kind has to
    // survive the permission round trip in this state.
    var requestedEnd by remember { mutableStateOf(false) }
    // A fine or a coarse grant is enough. The start dialog is pre-filled with the stored starting
    // kilometres in plain notation (for example 1.2E+4 becomes 12000), while the end dialog starts
    // empty.
    val locationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.any { it.value }) {
            dialogEnd = requestedEnd
            km = if (requestedEnd) "" else store?.startingKilometers(base, scope)?.toPlainString().orEmpty()
        } else {
            // The exact text here is matched again further down to choose the location-permission
            // alert.
            message = "Güne başlamak/bitirmek için konum izni gerekli."
        }
    }

    // Opens the start/end dialog directly when location is already granted, otherwise asks for it first.
    fun openEntry(end: Boolean) {
        // Set before launching the permission request so the callback opens the right dialog.
        requestedEnd = end
        val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Same rule as the launcher callback: either location permission already granted skips the
        // system prompt.
        if (locationPermissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            dialogEnd = end
            km = if (end) "" else store?.startingKilometers(base, scope)?.toPlainString().orEmpty()
        } else {
            locationLauncher.launch(locationPermissions)
        }
    }

    // busy guards against a second tap starting a parallel sync. On success the message joins a
    // base sentence, an optional comment-report sentence when canBuildCommentReports allows it,
    // and the note summary. On failure the step goes back to 0 and the exception text is shown in
    // the transfer dialog, which stays for its retry and review.
    fun sendData() {
        if (!busy) {
            busy = true; sending = true; synchronizing = true; message = null
            transferStep = 0
            coroutine.launch {
                runCatching {
                    val result = FieldDayActions.synchronize(context, base, scope, permissions.contains("Notes.View")) { transferStep = it }
                    transferStep = 3; sending = false; synchronizing = false
                    message = "Sunucuya başarıyla gönderildi." +
                        (if (ApiProvider.canBuildCommentReports(permissions)) {
                            " Otomatik yorumlar güncellendi."
                        } else {
                            ""
                        }) +
                        FieldDayActions.noteSummaryMessage(result.summary)
                }.onFailure {
                    transferStep = 0; message = it.message
                }
                // Reached after either branch, so the toolbar is always re-enabled once the job
                // ends.
                busy = false
            }
        }
    }

    // Keyed on scope, base and permissions, so switching any of them drops back to null and hides
    // the panel until the next load.
    val panelState = remember(scope, base, permissions) {
        mutableStateOf<FieldDayPanelState?>(null)
    }
    // The early return at the top means that in Online mode Sales.Field.ManageOwn is always
    // present here, so this is true only for non-sales users in Online mode.
    val useOnlineActions = usageMode == MobileUsageMode.Online &&
        (!MobileWorkspacePolicy.isSales(ApiProvider.currentUserType) || !permissions.contains("Sales.Field.ManageOwn"))
    // Reloads on every store revision bump or input change; the load runs on IO so store reads
    // stay off the main thread.
    LaunchedEffect(revision, scope, base, permissions, usageMode, useOnlineActions) {
        panelState.value = withContext(Dispatchers.IO) {
            fieldDayLoadPanelState(
                store = store,
                base = base,
                scope = scope,
                permissions = permissions,
                useOnlineActions = useOnlineActions,
                usageMode = usageMode
            )
        }
    }
    // Nothing is drawn until the first load completes.
    val state = panelState.value ?: return
    val open = state.open
    val ready = state.ready
    Row(
        modifier = if (compact) modifier else modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The send icon exists only while a day is open.
        if (open != null) {
            // Same flow as sendData, used as the icon's click handler.
            val synchronize: () -> Unit = {
                if (!busy) {
                    busy = true; sending = true; synchronizing = true; message = null
                    transferStep = 0
                    coroutine.launch {
                        runCatching {
                            val result = FieldDayActions.synchronize(context, base, scope, permissions.contains("Notes.View")) { transferStep = it }
                            transferStep = 3; sending = false; synchronizing = false
                            message = "Sunucuya başarıyla gönderildi." +
                                (if (ApiProvider.canBuildCommentReports(permissions)) {
                                    " Otomatik yorumlar güncellendi."
                                } else {
                                    ""
                                }) +
                                FieldDayActions.noteSummaryMessage(result.summary)
                        }.onFailure {
                            transferStep = 0; message = it.message
                        }
                        busy = false
                    }
                }
            }
            // Sending also needs the panel's ready flag, and it is never offered in Online mode.
            val syncEnabled = !busy && ready && usageMode != MobileUsageMode.Online
            if (showDownloadActions) {
                IconButton(
                    onClick = synchronize,
                    modifier = Modifier
                        .size(48.dp)
                        .semantics { contentDescription = "Sunucuya gönder" },
                    enabled = syncEnabled
                ) { KobiIcon(KobiIcons.CloudDone, "Sunucuya gönder", modifier = Modifier.size(24.dp)) }
            } else {
                // Filled 44dp tile style; the background and icon fade to 45% alpha when disabled,
                // because the tile colour is drawn outside the button's own disabled colours.
                IconButton(
                    onClick = synchronize,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(salesAccent.copy(alpha = if (syncEnabled) 1f else 0.45f)),
                    enabled = syncEnabled,
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = androidx.compose.ui.graphics.Color.White,
                        disabledContentColor = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.45f)
                    )
                ) { KobiIcon(KobiIcons.CloudDone, "Sunucuya gönder") }
            }
        }
        WebDecisionAcknowledgementButton()
        if (!compact) Spacer(Modifier.weight(1f))
        // The label compares the open day's workDate with today's date string, so a day left open
        // from an earlier date shows the previous-day label.
        if (state.actions.end) FieldToolbarAction(
            if (open?.get("workDate")?.asString == FieldDayStore.today()) "Günü bitir" else "Önceki günü bitir", FieldEndColor, !busy
        ) {
            openEntry(true)
        }
        // Downloading is offered only outside Online mode, where data is kept on the device.
        if (showDownloadActions && state.actions.download && usageMode != MobileUsageMode.Online) {
            FieldToolbarAction("Veri al", FieldDownloadColor, !busy) {
                // Opens the refresh dialog and starts a download right away with an empty code.
                downloadCode = ""; message = null
                refreshDialog = true; busy = true
                coroutine.launch {
                    runCatching {
                        val canESSL = permissions.contains("Services.View")
                        val count = withContext(Dispatchers.IO) {
                            // A null repository yields a null count instead of an exception.
                            val repository: FieldDayRepository? = FieldDayRepository.online(base, scope)
                            // As downloadFieldData, the web's decisions come with the day's data.
                            repository?.downloadSales(downloadCode, canESSL) { transferStep = it }.also { if (repository != null) WebDecisionInbox.refresh(context, base, scope) }
                        }
                        CacheMetadataStore.recordSuccess(base, scope, CacheMetadataStore.FIELD_DATA, count)
                        // After a successful download the progress view steps through 1, 2 and 3
                        // with 750, 450 and 500 ms pauses (1.7 s in all) before the dialog closes.
                        cachedFallback = false; busy = true; transferStep = 1; delay(750); transferStep = 2; delay(450); transferStep = 3
                        delay(500); busy = false; refreshDialog = false; downloadCode = ""
                    }.onFailure {
                        // On failure the cached snapshot is tried. If one exists, cachedFallback
                        // relabels the dismiss button as continue-with-cache and the message names
                        // the cache's age label.
                        val offlineSnapshot = withContext(Dispatchers.IO) {
                            store?.let { FieldDayRepository.offline(it, base, scope).loadSnapshot() }
                        }
                        if (offlineSnapshot != null) {
                            cachedFallback = true
                            busy = false
                            message = "Sunucuya ulaşılamıyor. Önbellekteki ${
                                CacheMetadataStore.label(CacheMetadataStore.current(base, scope, CacheMetadataStore.FIELD_DATA))
                            } verileriyle devam ediliyor."
                        } else {
                            // A cancelled coroutine shows no message.
                            if (it !is kotlinx.coroutines.CancellationException) message = it.message
                            busy = false
                        }
                    }
                }
            }
        }
        if (state.actions.start) FieldToolbarAction("Güne başla", FieldStartColor, !busy) {
            openEntry(false)
        }
        if (state.actions.send) FieldToolbarAction("Veri gönder", FieldSendColor, !busy) {
            sendData()
        }
        // Unlike the download action, this only opens the dialog; the download waits for its
        // confirm button.
        if (showDownloadActions && open != null && usageMode != MobileUsageMode.Online) {
            KobiTextButton(
                onClick = { downloadCode = ""; message = null; refreshDialog = true },
                enabled = !busy,
                colors = ButtonDefaults.textButtonColors(contentColor = androidx.compose.ui.graphics.Color.White)
            ) { Text("Verileri yenile") }
        }
    }
    if (state.savedPlanAvailable) {
        KobiTextButton(
            onClick = {
                coroutine.launch {
                    // Any outcome text from the saved-route run reaches the user only through
                    // setMessage.
                    fieldDaySavedPlanRun(
                        store = store,
                        base = base,
                        scope = scope,
                        permissions = permissions,
                        setMessage = { message = it }
                    )
                }
            },
            enabled = !busy
        ) { Text("Kaydedilen rota") }
    }
    // Shown only in the full layout.
    if (!compact && state.actions.completed) Text(
        "Gün tamamlandı · Veriler gönderildi",
        color = FieldStartColor,
        style = MaterialTheme.typography.labelSmall
    )
    // Matched by exact equality with the text set on a denied grant; other messages are shown
    // inside the dialogs instead.
    if (message == "Güne başlamak/bitirmek için konum izni gerekli.") {
        AppAlertDialog(
            onDismissRequest = { message = null },
            confirmButton = { KobiTextButton(onClick = { message = null }) { Text("Tamam") } },
            title = { Text("Konum izni") },
            text = { Text(message.orEmpty()) }
        )
    }
    // Retry reruns sendData; dismissing clears sending and synchronizing and leaves busy to the running job.
    if (sending) FieldTransferDialog(busy, transferStep, message, synchronizing, { sendData() }) { sending = false; synchronizing = false }
    if (refreshDialog) {
        AppAlertDialog(
            onDismissRequest = { if (!busy) { refreshDialog = false; downloadCode = "" } },
            confirmButton = {
                KobiTextButton(
                    onClick = {
                        busy = true
                        coroutine.launch {
                            runCatching {
                                val canESSL = permissions.contains("Services.View")
                                val count = withContext(Dispatchers.IO) {
                                    val repository: FieldDayRepository? = FieldDayRepository.online(base, scope)
                                    // As downloadFieldData, the web's decisions come with the day's data.
                                    repository?.downloadSales(downloadCode, canESSL) { transferStep = it }.also { if (repository != null) WebDecisionInbox.refresh(context, base, scope) }
                                }
                                CacheMetadataStore.recordSuccess(base, scope, CacheMetadataStore.FIELD_DATA, count)
                                cachedFallback = false; busy = true; transferStep = 1; delay(750); transferStep = 2; delay(450); transferStep = 3
                                delay(500); busy = false; refreshDialog = false; downloadCode = ""
                            }.onFailure {
                                val offlineSnapshot = withContext(Dispatchers.IO) {
                                    store?.let { FieldDayRepository.offline(it, base, scope).loadSnapshot() }
                                }
                                if (offlineSnapshot != null) {
                                    cachedFallback = true
                                    busy = false
                                    message = "Sunucuya ulaşılamıyor. Önbellekteki ${
                                        CacheMetadataStore.label(CacheMetadataStore.current(base, scope, CacheMetadataStore.FIELD_DATA))
                                    } verileriyle devam ediliyor."
                                } else {
                                    if (it !is kotlinx.coroutines.CancellationException) message = it.message
                                    busy = false
                                }
                            }
                        }
                    },
                    enabled = !busy && (open == null || downloadCode.length == 8)
                ) { Text("Veri al") }
            },
            modifier = Modifier.imePadding(),
            dismissButton = {
                KobiTextButton(
                    onClick = { refreshDialog = false; downloadCode = "" },
                    enabled = !busy
                ) { Text(if (cachedFallback) "Önbellekle devam et" else "İptal") }
            },
            title = { Text("Verileri yenile") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(if (open != null) "Gün sonu yapılmadan veri alınamaz. Web servis ayarlarından size özel, tek kullanımlık veri alma şifresi isteyin." else "Bugün ve sonraki bir ayın verileri yenilenecek. Önce bekleyen kayıtlar gönderilir.")
                    // A masked numeric field shown only when a code is required.
                    if (open != null) OutlinedTextField(
                        downloadCode,
                        { downloadCode = it },
                        label = { Text("Veri alma şifresi") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true
                    )
                    message?.let { Text(it) }
                    // Step labels come from downloadSteps at transferStep.
                    if (busy) FieldTransferProgress(transferStep, downloadSteps)
                }
            }
        )
    }
    dialogEnd?.let { end ->
        AppAlertDialog(
            onDismissRequest = { if (!busy) dialogEnd = null },
            confirmButton = {
                KobiTextButton(
                    onClick = {
                        if (!busy) {
                            busy = true; message = null
                            coroutine.launch {
                                runCatching {
                                    // A comma is accepted as the decimal mark: "123,5" becomes
                                    // 123.5. Empty or non-numeric text throws inside runCatching,
                                    // so the error text shows and the dialog stays open.
                                    val kilometers = km.replace(',', '.').toBigDecimal()
                                    withContext(Dispatchers.IO) {
                                        // Both calls run on IO with the parsed value; end chooses
                                        // between them.
                                        if (end) FieldDayActions.endDay(context, store, base, scope, permissions, kilometers)
                                        else FieldDayActions.startDay(context, store, base, scope, permissions, kilometers)
                                    }
                                }.onSuccess {
                                    // Only success closes the dialog, and only an end triggers
                                    // onDayEnded.
                                    dialogEnd = null
                                    if (end) onDayEnded()
                                }.onFailure {
                                    message = it.message
                                }
                                // Cleared after success and failure alike so the dialog buttons
                                // come back.
                                busy = false
                            }
                        }
                    },
                    enabled = !busy
                ) { Text(if (end) "Günü bitir" else "Güne başla") }
            },
            modifier = Modifier.imePadding(),
            dismissButton = {
                KobiTextButton(onClick = { dialogEnd = null }, enabled = !busy) { Text("İptal") }
            },
            title = {
                Text(if (end && ApiProvider.currentUserType == "SalesRepresentative") "Gün sonu özeti" else if (end) "Gün sonu" else FieldDayStore.startLabel())
            },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Set only when a sales representative ends a day; it takes workDate from the
                    // open record.
                    val reportDate = if (end && ApiProvider.currentUserType == "SalesRepresentative") open?.get("workDate")?.asString else null
                    // Wrapped in a lambda so the same kilometre field can sit inside the sales
                    // report or stand alone.
                    val closingFields: @Composable () -> Unit = {
                        OutlinedTextField(
                            km,
                            { km = it },
                            label = { Text(if (end) "Gün sonu kilometresi" else "Başlangıç kilometresi") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                    }
                    // Sales representatives close the day inside their sales report.
                    if (reportDate != null) FieldDaySalesReport(base, scope, permissions, reportDate, closingFields)
                    else closingFields()
                    // An indeterminate bar, since the start and end calls report no steps.
                    if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
                    message?.let { Text(it) }
                }
            }
        )
    }
}

/*
 * Three private helpers drive the field-day screen through caller-supplied setters, so all UI
 * state lives with the caller and is only written here. openEntry sets the entry mode, then either
 * fills the starting kilometers or asks for location permission. refreshData downloads field data
 * and falls back to a cached copy when the download fails. sendData launches a time-limited
 * upload. Both asynchronous paths set busy before the work and clear it in finally, so the flag is
 * reset after success, failure or timeout.
 */
private fun openEntry(
    context: Context,
    store: FieldDayStore?,
    base: String,
    scope: MobileSessionScope,
    locationPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    setEntryMode: (Boolean) -> Unit,
    setLocationReady: (Boolean) -> Unit,
    setStartKm: (String) -> Unit,
    amEntry: Boolean
) {
    setEntryMode(amEntry)
    // Only coarse location is checked here. Without it, location-ready and starting kilometers are
    // left untouched and only the permission request is launched.
    val permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    if (permissionGranted) {
        setLocationReady(amEntry)
        setStartKm(
            if (!amEntry) {
                // For a non-AM entry the starting kilometers come from the store as plain decimal
                // text, so 1.5E+3 shows as "1500". A null store or null result gives an empty
                // string.
                store?.startingKilometers(base, scope)?.toPlainString().orEmpty()
            } else {
                ""
            }
        )
    } else {
        locationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}

private suspend fun refreshData(
    context: Context,
    store: FieldDayStore?,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    setBusy: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    setStep: (Int) -> Unit,
    setCachedUsed: (Boolean) -> Unit,
    code: String,
    setCode: (String) -> Unit,
    setFinished: (Boolean) -> Unit
) {
    setBusy(true)
    setMessage(null)
    setStep(0)
    setCachedUsed(false)
    try {
        // Progress steps are forwarded to setStep. On success the entered code is cleared and
        // finished is reset to false.
        downloadFieldData(context, checkNotNull(store), base, scope, permissions, code) { setStep(it) }
        setCode("")
        setFinished(false)
    } catch (downloadFailure: Exception) {
        // Real cancellation propagates; a timeout counts as a failed download.
        if (downloadFailure is CancellationException && downloadFailure !is TimeoutCancellationException) throw downloadFailure
        // A non-null result is the message to show when cached data was used. Null means the
        // download error text is shown instead.
        val cached = useCachedAfterDownloadFailure(checkNotNull(store), base, scope, permissions, downloadFailure)
        setCachedUsed(cached != null)
        setMessage(cached ?: fieldDownloadError(downloadFailure))
    } finally {
        setBusy(false)
    }
}

private fun sendData(
    launchScope: CoroutineScope,
    busy: Boolean,
    setSending: (Boolean) -> Unit,
    setPaused: (Boolean) -> Unit,
    setBusy: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    setStep: (Int) -> Unit,
    context: Context,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>
) {
    // The caller's busy snapshot blocks a second send while a refresh or send is still running.
    if (busy) return
    setSending(true)
    setPaused(false)
    setBusy(true)
    setMessage(null)
    setStep(0)
    launchScope.launch {
        try {
            // The limit is 120_000 ms, which is two minutes. When it expires, sending stays true
            // and the pause message is shown.
            withTimeout(120_000) { FieldSync.sendAndConfirm(context, base, scope, permissions, setStep) }
            setSending(false)
        } catch (throwable: Exception) {
            // Real cancellation propagates; a timeout pauses the transfer.
            if (throwable is CancellationException && throwable !is TimeoutCancellationException) throw throwable
            setMessage("Gönderim duraklatıldı. Aşağıdaki kayıtları inceleyip tekrar gönderin.")
        } finally {
            setBusy(false)
        }
    }
}
