/*
 * Glue of Home's overview for service field staff (MobileWorkspacePolicy.Overview.Service, or
 * ServiceUnavailable with its notice): the day's work from the field data package
 * (ServiceFieldOverviewLoader), read again when the app comes back to the front
 * (ServiceFieldOverviewDisposable) and shown by ServiceFieldOverviewColumnContent, whose status cards
 * filter the work listed below; a ticket opens its detail. ServiceDailyMap stands in for the map
 * renderer (no map can be drawn here): the day's tickets as rows with their addresses.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import com.telmetix.design.KobiTextButton

@Composable
fun ServiceFieldOverview(permissions: Set<String>, navigate: (Screen) -> Unit) {
    val identity = ApiProvider.currentScope ?: return
    val overview = MobileWorkspacePolicy.overview(ApiProvider.currentUserType, permissions)
    if (overview != MobileWorkspacePolicy.Overview.Service && overview != MobileWorkspacePolicy.Overview.ServiceUnavailable) return
    val base = ApiProvider.baseURL
    val owner = LocalLifecycleOwner.current
    val revision by FieldDayStore.revision.collectAsState()
    val resumed = remember { mutableIntStateOf(0) }
    val loaded = remember(identity, base) { mutableStateOf<Pair<List<JsonObject>, List<JsonObject>>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val satellite = remember { mutableStateOf(false) }
    val traffic = remember { mutableStateOf(false) }
    val selectedFilter = remember { mutableStateOf<Int?>(null) }
    val openedTicket = remember { mutableStateOf(0L) }
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) resumed.intValue++ }
        owner.lifecycle.addObserver(observer)
        ServiceFieldOverviewDisposable(owner, observer)
    }
    LaunchedEffect(identity, base, revision, resumed.intValue) {
        loaded.value = ServiceFieldOverviewLoader(identity, base, permissions)(this)
        error.value = if (loaded.value == null) "Bugünkü servis işleri için Veri al işlemini yapın." else null
    }
    val work = loaded.value?.first.orEmpty()
    val statuses = work.map { it.sText("status").toIntOrNull() ?: 0 }.distinct().sorted()
    ServiceFieldOverviewColumnContent(
        overview == MobileWorkspacePolicy.Overview.Service,
        { navigate(Screen.ServiceVisits) },
        permissions,
        work,
        satellite,
        traffic,
        emptyList(),
        error,
        statuses.map(::formatTicketStatus),
        selectedFilter,
        statuses.map { status -> work.count { (it.sText("status").toIntOrNull() ?: 0) == status } },
        openedTicket,
    )()
    selectedFilter.value?.let { index ->
        Column(Modifier.padding(horizontal = 12.dp)) {
            work.filter { (it.sText("status").toIntOrNull() ?: 0) == statuses.getOrNull(index) }.forEach { row ->
                Text("${row.sText("code")} · ${row.sText("customerName")}", Modifier.fillMaxWidth().clickable { openedTicket.value = row.sId("id") }.padding(vertical = 8.dp))
            }
            KobiTextButton(onClick = ServiceFieldOverviewClearFilter(selectedFilter)) { Text("Tüm işler") }
        }
    }
    if (openedTicket.value != 0L) {
        Dialog({ openedTicket.value = 0L }, DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize()) { ServiceTicketDetailScreen(openedTicket.value, permissions) { openedTicket.value = 0L } }
        }
    }
}

/** Stand-in for the day's map: each ticket with its address (a tap opens it) and the layer switches. */
@Composable
fun ServiceDailyMap(
    tickets: List<JsonObject>,
    modifier: Modifier,
    satellite: Boolean,
    onSatellite: (Boolean) -> Unit,
    traffic: Boolean,
    onTraffic: (Boolean) -> Unit,
    open: (Long) -> Unit,
) {
    Column(modifier) {
        Row {
            KobiTextButton(onClick = { onSatellite(!satellite) }) { Text(if (satellite) "Harita" else "Uydu") }
            KobiTextButton(onClick = { onTraffic(!traffic) }) { Text(if (traffic) "Trafiği gizle" else "Trafik") }
        }
        tickets.forEach { ticket ->
            Text(
                "${ticket.sText("customerName")} · ${ticket.sText("serviceAddress")}",
                Modifier.fillMaxWidth().clickable { open(ticket.sId("id")) }.padding(vertical = 6.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
