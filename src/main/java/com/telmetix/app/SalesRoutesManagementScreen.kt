/*
 * Shows sales routes from the business API, lets users with the route-management permission create
 * or edit a route and its per-customer visit plans, and posts the result back. The screen
 * composable holds a route navigation value. Each change of it, of the API scope or of the base
 * URL resets the loaded JSON, error, busy flag and search, and the launched effect reloads the
 * list or form. Results are dropped when current() shows the scope or URL changed meanwhile. In
 * form modes SalesRouteEditor collects edits as RoutePlan drafts through RoutePlanDialog, turns
 * them back into maps and hands them to the screen's save lambda, which posts with the form's
 * token and then navigates to the saved route.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Composable
fun SalesRoutesManagementScreen(initial: SalesRouteManagement, close: () -> Unit) {
    // Scope and base URL are captured at composition so that current() can later tell whether a
    // finished request still belongs to the same account and server.
    val identity = ApiProvider.currentScope; val origin = ApiProvider.baseURL; val scope = rememberCoroutineScope()
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    // Keyed on identity, origin and initial, so switching account, server or entry point discards
    // any navigation done inside the screen.
    val routeState = remember(identity, origin, initial) { mutableStateOf(initial) }
    var route by routeState
    // data, error, busy and query are also keyed on route, so each navigation starts with an empty
    // page and a spinner.
    var data by remember(identity, origin, route) { mutableStateOf<JsonObject?>(null) }
    var error by remember(identity, origin, route) { mutableStateOf<String?>(null) }
    var busy by remember(identity, origin, route) { mutableStateOf(false) }
    // Not keyed on anything; the retry button bumps it, which restarts the load effect for the
    // same route.
    var reloadKey by remember { mutableIntStateOf(0) }
    var query by remember(identity, origin, route) { mutableStateOf("") }
    val id = route.id
    val mode = route.mode
    val canWrite = ApiProvider.currentPermissions.contains("Sales.Field.ManageRoutes")
    // Back does nothing while a save runs. From a form mode with an id it returns to that route's
    // view, from any other non-initial route it returns to initial, and from initial it closes the
    // screen.
    fun back() { if (!busy) if (route == initial) close() else if (mode.isNotEmpty() && id != null) route = SalesRouteManagement(id) else route = initial }
    BackHandler { back() }
    val endpoint = "api/v1/business/sales-field/routes"
    // Example: id 5 in edit mode gives .../routes/5/form, no id in new mode gives .../routes/form,
    // and id 5 with no mode gives .../routes/5.
    val path = endpoint + (id?.let { "/$it" } ?: "") + if (mode.isNotEmpty()) "/form" else ""
    // Reruns when route, account, server or reloadKey changes; cancellation is rethrown so leaving
    // the screen stops the request without showing an error.
    LaunchedEffect(route, identity, origin, reloadKey) {
        error = null
        try { val loaded = ApiProvider.api.salesRouteContent(path); if (current()) data = loaded }
        catch (c: CancellationException) { throw c }
        catch (e: Exception) { if (current()) error = e.userMessage("Satış rotası yüklenemedi.") }
    }
    val saveData = data
    // Form modes have fixed titles; otherwise the loaded route's name is used, falling back to the
    // generic list title.
    val title = when (mode) { "new" -> "Yeni satış rotası"; "edit" -> "Satış rotasını düzenle"; "customers" -> "Müşteri ziyaret planları"; else -> saveData?.getAsJsonObject("route")?.sText("name") ?: "Satış rotaları" }
    Scaffold(topBar = { PremiumTopBar(title, ::back) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
        error?.let { Text(it, Modifier.padding(12.dp), MaterialTheme.colorScheme.error) }
        // A spinner while a load is pending, a retry button once it has failed.
        if (data == null) if (error == null) LinearProgressIndicator(Modifier.fillMaxWidth()) else TextButton({ reloadKey++ }) { Text("Tekrar dene") }
        data?.let { loaded ->
            val save = { body: Any ->
                val token = data?.sText("token").orEmpty()
                if (canWrite && !busy && token.isNotBlank() && current()) { busy = true; error = null; scope.launch {
                    // A save needs write permission, no save in flight, a non-blank token from the
                    // loaded form and an unchanged scope; otherwise the click is ignored. busy is
                    // cleared in finally whatever the outcome.
                    try {
                        // Customer plans post to the route's customers endpoint, route settings to
                        // the collection endpoint.
                        val t = if (mode == "customers") "$endpoint/${id}/customers" else endpoint
                        val response = ApiProvider.api.saveSalesRoute(t, token, Gson().toJsonTree(body))
                        // On success the screen navigates to the view of the id the server
                        // returned, which also resets the per-route state.
                        if (current()) route = SalesRouteManagement(response.sId("id"))
                    } catch (c: CancellationException) { throw c } catch (e: Exception) { if (current()) error = e.userMessage("Satış rotası kaydedilemedi.") } finally { busy = false }
                } }
            }
            // Any mode shows the editor; no mode shows the searchable list.
            if (mode.isNotEmpty()) SalesRouteEditor(route, loaded, busy, save) else LazyColumn(Modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { SearchField(query, { query = it }) }
                // A new route from the list; a route's settings ("Düzenle") and its customers' plans ("Müşteri ekle").
                if (canWrite) item { RouteManageActions(id, routeState) }
                // Case-insensitive match on title or subtitle; a blank query keeps every row.
                items(loaded.sRows("rows").filter { query.isBlank() || it.sText("title").contains(query, true) || it.sText("subtitle").contains(query, true) }) { row ->
                    val settings = row.getAsJsonObject("settings")
                    val context = row.getAsJsonObject("context")
                    // The list id is the settings id, then the context id, then 0.
                    val rowId = (settings?.sId("id") ?: context?.sId("id") ?: 0L)
                    // Tags are the system and cadence texts, with blank ones dropped.
                    BusinessRow(row.sText("title"), row.sText("subtitle"), row.sText("status"), listOf(row.sText("system"), row.sText("cadence")).filter(String::isNotBlank)) {
                        // Rows with settings open that route in edit mode; rows with only a
                        // context open that route's view.
                        route = if (settings == null) SalesRouteManagement(context?.sId("id")) else SalesRouteManagement(rowId, "edit")
                    }
                }
            }
        }
        }
    }
}

// Intervals longer than one week are stored as a negative frequency (minus the week interval).
private fun routePlan(row: JsonObject): RoutePlan {
    // Throws when the row has no schedule object.
    val schedule = row.getAsJsonObject("schedule")!!
    val weekdayMask = schedule.sId("weekdayMask").toInt()
    val interval = schedule.sId("interval").toInt()
    // Bit n of weekdayMask marks day n as visited, and its order is read from dayOrders at index
    // n; other days are null. Example: mask 5 (binary 101) keeps the orders of days 0 and 2, so
    // dayOrders must reach every set bit's index.
    val dayOrders = row.getAsJsonArray("dayOrders")
    // Example: interval 3 gives frequency -3 and visitsPerPeriod is ignored; interval 1 gives
    // visitsPerPeriod as the frequency.
    return RoutePlan(
        row.sId("customerId"),
        row.sText("rowVersion").takeUnless { it.isBlank() },
        schedule.sText("startDate"),
        schedule.sId("period").toInt(),
        if (interval > 1) -interval else schedule.sId("visitsPerPeriod").toInt(),
        List(7) { day -> if (((1 shl day) and weekdayMask) != 0) dayOrders[day].asInt else null },
        row.sBool("isActive"),
    )
}

@Composable
private fun SalesRouteEditor(route: SalesRouteManagement, data: JsonObject, busy: Boolean, save: (Any) -> Unit) {
    // settings is null for a new route or when "route" is not an object, so the fields start
    // blank, with no personnel or vehicle, and active.
    val settings = data.get("route")?.takeIf(JsonElement::isJsonObject)?.asJsonObject
    var name by remember(route) { mutableStateOf(settings?.sText("name").orEmpty()) }
    var personnelId by remember(route) { mutableStateOf(settings?.sId("personnelId") ?: 0L) }
    var vehicleId by remember(route) { mutableStateOf(settings?.sId("vehicleId") ?: 0L) }
    var isActive by remember(route) { mutableStateOf(settings?.sBool("isActive") ?: true) }
    // associateBy keeps the last plan when a customer appears twice.
    val plans = data.sRows("plans"); val planLookup = plans.associateBy { it.sId("customerId") }
    // editing starts at the route's customerId, so a navigation naming a customer opens its plan
    // dialog at once; drafts hold only plans changed in this visit.
    val isCustomers = route.mode == "customers"; var drafts by remember(route) { mutableStateOf(mapOf<Long, RoutePlan>()) }; var editing by remember(route) { mutableStateOf(route.customerId) }
    // In customers mode every offered customer is a candidate, its value text parsed to Long;
    // otherwise only plans that are active and whose customer is active are listed.
    val candidates = if (isCustomers) data.sRows("customers").map { it.sText("value").toLong() to it.sText("text") } else planLookup.values.filter { it.sBool("isActive") && it.sBool("customerActive") }.map { it.sId("customerId") to it.sText("customerName") }
    var customerQuery by remember(route) { mutableStateOf("") }
    LazyColumn(Modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!isCustomers) item {
            AppTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Rota adı") }, singleLine = true, isError = name.isBlank())
            // Choosing another person clears the vehicle.
            RouteOption("Personel", personnelId, data.sRows("personnel").map { it.sId("value") to it.sText("text") }, !busy) { personnelId = it; vehicleId = 0L }
            // 0 stands for no vehicle and is always the first option.
            RouteOption("Araç", vehicleId, listOf(0L to "Araçsız") + data.sRows("vehicles").map { it.sId("value") to it.sText("text") }, !busy) { vehicleId = it }
            Row(verticalAlignment = Alignment.CenterVertically) { Text("Rota aktif", Modifier.weight(1f)); Switch(isActive, { isActive = it }, enabled = !busy) }
        }
        if (candidates.isNotEmpty()) {
            item { SearchField(customerQuery, { customerQuery = it }) }
            items(candidates.filter { it.second.contains(customerQuery, true) }, key = { it.first }) { (id, title) ->
                val effective = drafts[id] ?: planLookup[id]?.let(::routePlan) ?: RoutePlan(id, null, LocalDate.now(ZoneId.of("Europe/Istanbul")).toString(), 1, 1, List<Int?>(7) { null }, true)
                val selected = drafts.containsKey(id)
                BusinessRow(title, routePlanSummary(effective), if (planLookup[id]?.sBool("customerActive") == false) "Pasif" else if (selected) "Hazır" else "Plan yok", emptyList()) { if (!busy) editing = id }
            }
        }
        item {
            Button({
                // Only drafted plans are sent, and plans is null without drafts. A negative
                // frequency becomes a week interval with that many visits, a positive one a weekly
                // cadence. Example: -3 gives ForNumberOfWeeks, interval 3, visits 3; 2 gives
                // Weekly, interval 1, visits 2.
                val plans = drafts.takeIf { it.isNotEmpty() }?.values?.map { p ->
                    val interval = if (p.frequency < 0) -p.frequency else 1; val visits = if (p.frequency < 0) interval else p.frequency
                    mapOf("customerId" to p.customerId, "rowVersion" to p.rowVersion, "cadence" to if (interval == 1) "Weekly" else "ForNumberOfWeeks", "weeklyInterval" to interval, "startDate" to p.startDate, "period" to p.period, "rotaName" to name, "visitsPerPeriod" to visits, "dayOrders" to p.orders, "isActive" to p.isActive, "tags" to emptyList<Long>())
                }
                // Customers mode sends only the plans; other modes also send the route fields,
                // with vehiclesId 0 when no vehicle is chosen.
                save(if (isCustomers) mapOf("plans" to plans) else mapOf("personnelId" to personnelId, "vehiclesId" to (vehicleId.takeIf { it > 0 } ?: 0), "name" to name, "isActive" to isActive, "plans" to plans))
            }, Modifier.fillMaxWidth(), enabled = !busy && (isCustomers && drafts.isNotEmpty() || !isCustomers && name.isNotBlank() && personnelId > 0)) { Icon(Icons.Default.Save, null); Text("Kaydet") }
        }
    }
    // Confirming stores the edited plan as this customer's draft and closes the dialog; cancelling
    // closes it and leaves drafts as they were.
    editing?.let { customerId ->
        val draft = drafts[customerId] ?: planLookup[customerId]?.let(::routePlan) ?: RoutePlan(customerId, null, LocalDate.now(ZoneId.of("Europe/Istanbul")).toString(), 1, 1, List<Int?>(7) { null }, true)
        RoutePlanDialog(draft, isCustomers, { editing = null }) { updated -> drafts = drafts + (customerId to updated); editing = null }
    }
}

@Composable
fun RouteOption(label: String, selected: Long, options: List<Pair<Long, String>>, enabled: Boolean, onSelected: (Long) -> Unit) {
    // Open state is local to the dropdown; the label shows the chosen option's text, or the prompt
    // when selected matches no option.
    var open by remember { mutableStateOf(false) }
    Box { TextButton({ open = true }, enabled = enabled) { Text("$label · ${options.firstOrNull { it.first == selected }?.second ?: "Seçin"}") }; DropdownMenu(open, { open = false }) { options.forEach { (id, text) -> DropdownMenuItem({ Text(text) }, { onSelected(id); open = false }) } } }
}

@Composable
private fun RoutePlanDialog(plan: RoutePlan, canSetActive: Boolean, close: () -> Unit, save: (RoutePlan) -> Unit) {
    // All fields are keyed on plan, so a different plan reloads them; day orders are edited as
    // text, one per weekday.
    var startDate by remember(plan) { mutableStateOf(plan.startDate) }; var period by remember(plan) { mutableStateOf(plan.period) }; var frequency by remember(plan) { mutableStateOf(plan.frequency.toString()) }; var orders by remember(plan) { mutableStateOf(plan.orders.map { it?.toString().orEmpty() }) }; var active by remember(plan) { mutableStateOf(plan.isActive) }
    // Valid frequencies are 1..7 and -52..-2. At least one day order must be positive, and
    // startDate must parse as an ISO date and print back unchanged, so non-canonical forms are
    // rejected.
    val f = frequency.toIntOrNull(); val valid = f?.let { it in -52..7 && it !in -1..0 } == true && orders.any { (it.toIntOrNull() ?: 0) > 0 } && runCatching { LocalDate.parse(startDate).toString() == startDate }.getOrDefault(false)
    // Blank, non-numeric or non-positive orders become null, meaning no visit that day.
    AppAlertDialog(onDismissRequest = close, confirmButton = { TextButton({ save(plan.copy(startDate = startDate, period = period, frequency = if (f == 0) -1 else f!!, orders = orders.map { it.toIntOrNull()?.takeIf { n -> n > 0 } }, isActive = active)) }, enabled = valid) { Text("Tamam") } }, dismissButton = { TextButton(close) { Text("İptal") } }, title = { Text("Plan") }, text = { LazyColumn { routePlanFields(startDate, { startDate = it }, period, { period = it }, frequency, { frequency = it }, canSetActive, active, { active = it }, orders, { orders = it }) } })
}
