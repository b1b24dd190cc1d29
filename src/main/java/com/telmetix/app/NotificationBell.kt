/*
 * Shows a notification bell with an unread badge, and surfaces service-assignment notices as
 * dialogs that can open a read-only ticket view. The bell and the notice host both poll the
 * notifications endpoint every two minutes while the screen is resumed, and both restart their
 * loop when the push signal changes. The notice host keeps acknowledged notice ids in shared
 * preferences under a partition derived from the server and scope. It checks that the session is
 * still current before and after each request, so results from an earlier session are dropped. The
 * ticket preview fetches details and caches them on success, and it can fall back to the cached
 * copy when a fetch fails.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ServiceLocationTimestamp
import com.telmetix.app.data.ServiceReadCache
import com.telmetix.app.data.ServiceWorkOutbox
import com.telmetix.app.notifications.MarketPush
import com.telmetix.design.KobiTextButton
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Maps an unread count to badge text: null for zero or negative counts, so no badge is drawn, the
 * digit itself for 1 to 9, and "9+" above that, so 12 gives "9+".
 */
fun notificationBadgeLabel(count: Int): String? = when {
    count <= 0 -> null
    count > 9 -> "9+"
    else -> count.toString()
}

/**
 * Draws the bell with an optional badge. When sharedCount is given, that value is displayed and no
 * local polling runs; otherwise the bell polls and counts on its own.
 */
@Composable
fun NotificationBell(
    sharedCount: Int? = null,
    tint: androidx.compose.ui.graphics.Color = salesInk,
    open: () -> Unit
) {
    var count by remember { mutableIntStateOf(0) }
    val pushSignal = MarketPush.received.collectAsState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The keys relaunch the effect when a push arrives, when the lifecycle owner changes, or when
    // the caller switches between shared and own counting; the early return means no request is
    // made while a shared count is supplied.
    LaunchedEffect(pushSignal.value, lifecycle, sharedCount != null) {
        if (sharedCount != null) return@LaunchedEffect
        // repeatOnLifecycle cancels the loop when the screen leaves RESUMED and starts it again
        // from the top on resume, so polling only happens while the screen is visible.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (true) {
                // Read before every request, so a change to the stored value between polls applies
                // on the next round.
                val lastReadUtc = loadLastReadUtc(ApiProvider.baseURL)
                // Counts the returned notifications newer than the stored value, or all of them
                // when none is stored; a failing request sets the badge to 0 rather than keeping
                // the previous number.
                count = runCatching {
                    ApiProvider.api.notifications(
                        null,
                        "Critical,Error,Warning",
                        "Unacknowledged",
                        15
                    ).count { lastReadUtc == null || it.createdAtUtc > lastReadUtc }
                }.getOrDefault(0)
                // Two minutes between polls.
                delay(120_000L)
            }
        }
    }
    val displayedCount = sharedCount ?: count
    // Clearing the local count hides the badge at once; the next poll sets it again from the
    // server.
    IconButton(onClick = {
        count = 0
        open()
    }) {
        Box(Modifier.size(38.dp), contentAlignment = Alignment.Center) {
            Icon(
                Icons.Rounded.Notifications,
                if (displayedCount > 0) "Bildirimler, $displayedCount okunmamış" else "Bildirimler",
                tint = tint
            )
            notificationBadgeLabel(displayedCount)?.let { label ->
                Box(
                    Modifier.align(Alignment.TopEnd).size(22.dp).background(androidx.compose.ui.graphics.Color(0xFFD92336), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(label, color = androidx.compose.ui.graphics.Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Hosts assignment notices and the ticket preview dialog; nothing is composed without the
 * Service.Tickets.View permission or without a current scope.
 */
@Composable
fun ServiceAssignmentNoticeHost(
    permissions: Set<String>,
    requestedTicket: Long?,
    onUnreadCount: ((Int) -> Unit)? = null,
    consumeRequest: () -> Unit
) {
    if (!permissions.contains("Service.Tickets.View")) return
    val scope = ApiProvider.currentScope ?: return
    val baseURL = ApiProvider.baseURL
    val context = LocalContext.current
    // The partition keys both the stored acknowledged ids and the remembered state below, so
    // switching server or scope starts with a fresh inbox, no notice and no preview.
    val partition = ServiceWorkOutbox.partition(baseURL, scope)
    val preferences = remember { context.getSharedPreferences("service-assignment-notices", Context.MODE_PRIVATE) }
    // Stored ids that do not parse as numbers are dropped when the inbox is seeded.
    val inbox = remember(partition) {
        ServiceAssignmentInbox(
            preferences.getStringSet(partition, emptySet()).orEmpty()
                .mapNotNull(String::toLongOrNull).toSet()
        )
    }
    var notice by remember(partition) { mutableStateOf<ServiceAssignmentNotice?>(null) }
    var preview by remember(partition) { mutableStateOf<Long?>(null) }
    // These wrappers let the long-running poll read the latest notice, preview and callback
    // without the effect restarting on every change.
    val currentNotice by rememberUpdatedState(notice)
    val currentPreview by rememberUpdatedState(preview)
    val currentUnreadHandler by rememberUpdatedState(onUnreadCount)
    val pushSignal = MarketPush.received.collectAsState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // True only while the same session, server and permissions are still active.
    fun sessionIsCurrent(): Boolean =
        ApiProvider.currentScope == scope &&
            ApiProvider.baseURL == baseURL &&
            ApiProvider.currentPermissions == permissions

    // Saves the id only while the session still matches, so a dialog left over from an earlier
    // session cannot write into the new partition; the dialog closes either way.
    fun acknowledge(current: ServiceAssignmentNotice) {
        if (sessionIsCurrent()) {
            preferences.edit()
                .putStringSet(partition, inbox.acknowledge(current.id).map(Long::toString).toSet())
                .apply()
        }
        notice = null
    }

    // An external ticket request replaces any notice on screen: that notice is acknowledged first,
    // then the preview opens and the caller is told to clear the request.
    LaunchedEffect(requestedTicket, partition) {
        if (requestedTicket != null && sessionIsCurrent()) {
            notice?.let(::acknowledge)
            preview = requestedTicket
            consumeRequest()
        }
    }
    LaunchedEffect(partition, permissions, pushSignal.value, lifecycle, onUnreadCount != null) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (true) {
                // Skipping the request when the session has changed avoids fetching with a scope
                // that no longer applies.
                if (sessionIsCurrent()) {
                    // A failed request is treated as having nothing unseen. The first
                    // notification that converts to an assignment notice and is not yet
                    // acknowledged is picked.
                    val unseen = runCatching {
                        ApiProvider.api.notifications(
                            null,
                            "Critical,Error,Warning",
                            "Unacknowledged",
                            30
                        )
                    }.getOrNull()
                        ?.mapNotNull(ServiceAssignmentNotice::fromDto)
                        ?.firstOrNull { it.id !in inbox.acknowledgedIds }
                    // Checked again because the session may change while the request is in flight;
                    // a stale result neither reports a count nor shows a notice.
                    if (sessionIsCurrent()) {
                        // Reports 1 when an unacknowledged notice was found and 0 otherwise, which
                        // includes a failed request.
                        currentUnreadHandler?.invoke(unseen?.let { 1 } ?: 0)
                        // A new notice appears only when no notice and no preview is open, so a
                        // poll never covers what the user is already viewing.
                        if (unseen != null && currentNotice == null && currentPreview == null) {
                            notice = unseen
                        }
                    }
                }
                delay(120_000L)
            }
        }
    }

    notice?.let { current ->
        AppAlertDialog(
            onDismissRequest = { acknowledge(current) },
            title = { Text(current.title) },
            text = { Text("${current.message}\n\nDetaylar salt okunur açılır; mevcut ziyaretiniz olduğu gibi korunur.") },
            confirmButton = {
                KobiTextButton(
                    {
                        // The notice is acknowledged first, and the preview opens only if the
                        // session is still the same one.
                        acknowledge(current)
                        if (sessionIsCurrent()) preview = current.serviceTicketId
                    }
                ) { Text("Göreve dön") }
            },
            dismissButton = { KobiTextButton({ acknowledge(current) }) { Text("Kapat") } }
        )
    }

    // Full-width dialog; closing it only clears the preview and leaves acknowledged ids untouched.
    preview?.let { ticketId ->
        AppDialog(
            onDismissRequest = { preview = null },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) { ServiceAssignmentPreview(ticketId, permissions) { preview = null } }
    }
}

/**
 * Full-screen read-only view of one service ticket, with retry and a cached fallback.
 */
@Composable
internal fun ServiceAssignmentPreview(ticketId: Long, permissions: Set<String>, close: () -> Unit) {
    val context = LocalContext.current
    val scope = ApiProvider.currentScope
    val baseURL = ApiProvider.baseURL
    // Detail, error and cached flag reset whenever the ticket, scope or server changes.
    var detail by remember(ticketId, scope, baseURL) { mutableStateOf<JsonObject?>(null) }
    var error by remember(ticketId, scope, baseURL) { mutableStateOf<String?>(null) }
    var cached by remember(ticketId, scope, baseURL) { mutableStateOf(false) }
    // Incrementing retry is the only way the button relaunches the load effect.
    var retry by remember { mutableIntStateOf(0) }
    LaunchedEffect(ticketId, scope, baseURL, permissions, retry) {
        // Cleared before each attempt, so the spinner shows during the request.
        error = null
        detail = null
        cached = false
        // Without a scope there is no cache key, so nothing is saved to or loaded from the cache.
        val key = scope?.let { ServiceReadCache.key(baseURL, it, permissions, "ticket-$ticketId") }
        try {
            val result = ApiProvider.api.serviceTicket(ticketId)
            // A result that arrives after the session changed is discarded, neither shown nor
            // cached.
            if (ApiProvider.currentScope == scope && ApiProvider.baseURL == baseURL && ApiProvider.currentPermissions == permissions) {
                detail = result
                // Cache write failures are ignored, and the fresh data is shown regardless.
                key?.let { runCatching { ServiceReadCache.secure(context).save(it, result.toString()) } }
            }
        } catch (exception: Exception) {
            // Rethrown so that leaving the composition or a relaunch of the effect ends this load
            // instead of showing an error.
            if (exception is CancellationException) throw exception
            if (ApiProvider.currentScope == scope && ApiProvider.baseURL == baseURL && ApiProvider.currentPermissions == permissions) {
                // Fallback chain: only when mayUseAfter allows it for this exception, load the
                // cached text and parse it as a JSON object; if any step fails or returns nothing,
                // detail stays null.
                detail = key
                    ?.takeIf { ServiceReadCache.mayUseAfter(exception) }
                    ?.let { runCatching { ServiceReadCache.secure(context).load(it) }.getOrNull() }
                    ?.let { runCatching { JsonParser.parseString(it.json).asJsonObject }.getOrNull() }
                // The cached flag drives the on-device notice, and the error text is set only when
                // no fallback was found.
                cached = detail != null
                if (detail == null) error =
                    "Fiş yüklenemedi. Bağlantıyı kontrol edip yeniden deneyin; mevcut ziyaretiniz korunuyor."
            }
        }
    }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().systemBarsPadding().padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Servis fişi · SV-$ticketId", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                KobiTextButton(close) { Text("Kapat") }
            }
            Text("Salt okunur detay · Mevcut ziyaretiniz korunuyor.")
            if (cached) Text("Cihazdaki kayıtlı bilgiler gösteriliyor.")
            error?.let { Text(it); KobiTextButton({ retry++ }) { Text("Yeniden dene") } }
            // The spinner shows only while neither detail nor error is set.
            if (detail == null && error == null) CircularProgressIndicator()
            detail?.let { details ->
                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each listed field is shown only when it is present, not JSON null and not
                    // blank, and plannedAtUtc is formatted through assignmentDisplayAt.
                    val ticket = details.getAsJsonObject("ticket")
                    listOf(
                        "customerName" to "Müşteri",
                        "description" to "Talep / arıza",
                        "serviceAddress" to "Adres",
                        "contactName" to "İlgili kişi",
                        "contactPhone" to "Telefon",
                        "serialNumber" to "Seri no",
                        "assetCode" to "Varlık",
                        "personnelName" to "Atanan personel",
                        "plannedAtUtc" to "Planlanan zaman"
                    ).forEach { (field, label) ->
                        ticket.get(field).takeUnless { it == null || it.isJsonNull }?.asString
                            ?.takeIf(String::isNotBlank)
                            ?.let {
                                val value = if (field == "plannedAtUtc") assignmentDisplayAt(it) else it
                                Text("$label: $value")
                            }
                    }
                    // The status is read as an integer and shown through serviceStatusName.
                    ticket.get("status")?.asInt?.let { Text("Durum: ${serviceStatusName(it)}") }
                    Text("Fiş geçmişi", fontWeight = FontWeight.Bold)
                    // Each history entry becomes one line of its non-null atUtc, action and note
                    // joined by " · "; an entry with none of these yields an empty line.
                    details.getAsJsonArray("history")?.forEach { item ->
                        val value = item.asJsonObject
                        listOf("atUtc", "action", "note").mapNotNull { field ->
                            value.get(field).takeUnless { it == null || it.isJsonNull }?.asString
                                ?.let { if (field == "atUtc") assignmentDisplayAt(it) else it }
                        }.joinToString(" · ").let { Text(it) }
                    }
                }
            }
        }
    }
}

/**
 * Parses with ServiceLocationTimestamp, shows the time in the Europe/Istanbul zone as dd.MM.yyyy
 * HH:mm, and returns fixed fallback text when parsing or formatting fails.
 */
private fun assignmentDisplayAt(raw: String): String = runCatching {
    ServiceLocationTimestamp.parse(raw).atZone(ZoneId.of("Europe/Istanbul"))
        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
}.getOrDefault("Zaman bilgisi alınamadı")
