/*
 * Glue of the field-day panel (FieldDayPanel in FieldDayViewsKt.kt): the panel's state read from
 * the device's field day, its toolbar button, the send dialog's card, the records waiting on the device, the data download behind "Veri al"
 * and the saved-plan run.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayActions
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.withTimeout

private val sendSteps = listOf("Gün kayıtları gönderiliyor", "Saha kayıtları gönderiliyor", "Servis kayıtları gönderiliyor", "Tamamlandı")

/**
 * Which actions the panel offers: a day is started after the data is taken (offline) and ended
 * while open; an ended day not yet confirmed by the server is sent first, and nothing new is
 * downloaded or started meanwhile.
 */
fun fieldDayLoadPanelState(
    store: FieldDayStore?,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    useOnlineActions: Boolean,
    usageMode: MobileUsageMode,
): FieldDayPanelState {
    if (store == null) return FieldDayPanelState(null, false, false, FieldDayActions())
    val open = store.openDay(base, scope)
    val ready = store.dataReady(base, scope, permissions)
    val day = store.day(base, scope)
    val send = open == null && (store.pendingCount(base, scope) > 0 || store.sendRequired(base, scope))
    val completed = open == null && !send && day?.get("workDate")?.asString == FieldDayStore.today() && day.has("endOperationId")
    return FieldDayPanelState(
        open = open,
        ready = ready || usageMode == MobileUsageMode.Online,
        savedPlanAvailable = open == null && !ready && !useOnlineActions && store.bundle(base, scope, permissions) != null,
        actions = FieldDayActions(
            download = !useOnlineActions && open == null && !send,
            start = open == null && !send && !completed,
            end = open != null,
            send = send,
            completed = completed,
        ),
    )
}

@Composable
fun FieldToolbarAction(label: String, color: Color, enabled: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White)) { Text(label) }
}

/** "Veri gönder" in progress or failed (inside FieldTransferDialog): the steps, the outcome, a retry once the run ends and the records to review. */
@Composable
fun FieldTransferCard(busy: Boolean, step: Int, message: String?, synchronizing: Boolean, showDetails: Boolean, retry: () -> Unit, review: () -> Unit, close: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(if (synchronizing) "Veri gönder" else "Gönderim", style = MaterialTheme.typography.titleMedium)
        FieldTransferProgress(step, sendSteps, failed = !busy && message != null, compact = !showDetails)
        message?.let { Text(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            KobiTextButton(onClick = retry, enabled = !busy) { Text("Tekrar gönder") }
            if (showDetails) KobiTextButton(onClick = review, enabled = !busy) { Text("İncele") }
            KobiTextButton(onClick = close, enabled = !busy) { Text("Kapat") }
        }
    }
}

/** What the device keeps to send or review: the stock / finance journal's waiting records, those refused for review and the service evidence (ServiceEvidenceSyncStatus). */
@Composable
fun BusinessSyncStatus(compact: Boolean, initiallyExpanded: Boolean, onReviewActive: (Boolean) -> Unit = NoOpSyncStatusCallback) {
    val scope = ApiProvider.currentScope ?: return
    val revision by FieldDayStore.revision.collectAsState()
    val waiting = remember(revision, scope) { runCatching { OfflineBusiness.journal(ApiProvider.baseURL, scope).pending() }.getOrDefault(emptyList()) }
    var reviewed by remember(scope) { mutableStateOf<JsonObject?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (!compact && waiting.isNotEmpty()) Text("Stok / finans işlemleri · ${waiting.size} bekleyen", style = MaterialTheme.typography.bodySmall)
        // The kept commands the server refused, each opening its comparison (BusinessConflictReview).
        if (!compact && reviewed == null) waiting.filter { it.get("review")?.asBoolean == true }.forEach { command ->
            KobiTextButton({ reviewed = command; onReviewActive(true) }) { Text("Cihaz ${-command.get("localId").asLong} · İnceleme bekliyor") }
        }
        reviewed?.let { command ->
            key(command.get("operationId").asString) { BusinessConflictReview(ApiProvider.baseURL, scope, command) { reviewed = null; onReviewActive(false) } }
        }
        ServiceEvidenceSyncStatus(initiallyExpanded, onReviewActive)
    }
}

/** The day's field data of one account: taken from the server, or the copy kept on the device. */
class FieldDayRepository private constructor(private val store: FieldDayStore, private val base: String, private val scope: MobileSessionScope) {
    /** Sends what waits on the device, then takes and keeps the data package; the count of work rows. */
    suspend fun downloadSales(code: String, includeServices: Boolean, step: (Int) -> Unit): Int? {
        val permissions = ApiProvider.currentPermissions
        step(0)
        store.flush(base, scope)
        if (store.pendingCount(base, scope) != 0) error("Önce bekleyen gün kayıtlarını gönderin; önceki veri paketi korundu.")
        step(1)
        val request = store.downloadRequest(base, scope, code).apply { addProperty("includeServices", includeServices) }
        val payload = try {
            withTimeout(45_000) { ApiProvider.api.fieldDayDownload(request) }
        } catch (error: retrofit2.HttpException) {
            if (error.code() == 400) store.resetDownloadRequest(base, scope)
            throw IllegalStateException(fieldDownloadError(error), error)
        }
        OfflineBusiness.prepare(base, scope, permissions, true)
        step(2)
        check(ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
        store.saveBundle(base, scope, permissions, payload)
        return payload.get("work")?.takeIf { it.isJsonArray }?.asJsonArray?.size()
    }

    /** The kept package, accepted for today while it still covers today; null without one. */
    fun loadSnapshot(): JsonObject? = runCatching {
        store.acceptCachedData(base, scope, ApiProvider.currentPermissions)
        store.bundle(base, scope, ApiProvider.currentPermissions)
    }.getOrNull()

    companion object {
        fun online(base: String, scope: MobileSessionScope): FieldDayRepository? =
            runCatching { FieldDayRepository(FieldDayStore.get(), base, scope) }.getOrNull()

        fun offline(store: FieldDayStore, base: String, scope: MobileSessionScope) = FieldDayRepository(store, base, scope)
    }
}

/** "Kaydedilen rota": starts the day's work from the kept package. */
fun fieldDaySavedPlanRun(store: FieldDayStore?, base: String, scope: MobileSessionScope, permissions: Set<String>, setMessage: (String?) -> Unit) {
    setMessage(runCatching {
        checkNotNull(store).acceptCachedData(base, scope, permissions)
        "Kayıtlı planla güne başlayabilirsiniz."
    }.getOrElse { it.message })
}

/** Automatic comments are built for those who see notes. */
fun ApiProvider.canBuildCommentReports(permissions: Set<String>): Boolean = permissions.contains("Notes.View")

@Composable
fun CancelIcon() = Icon(Icons.Outlined.Close, contentDescription = "İptal")
