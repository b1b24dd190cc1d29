/*
 * Renders one screen that moves between branch trade routes: the trade list, the approvals list,
 * an approvers editor, and a line-item form for any other route. It keeps its own back stack of
 * routes in `history`. A LaunchedEffect loads the current route's JSON whenever the session scope,
 * base URL, route, page or refresh counter changes, and that response decides which list items are
 * drawn. Every change goes through `write`, which posts with the token found in the loaded data
 * and then either bumps `refresh` to reload or opens a follow-up route built from the returned id.
 * Load and write results are dropped if the session scope or base URL changed while the call was
 * running.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import java.math.BigDecimal
import java.time.LocalDate
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/**
 * Every request URL is this prefix with a path appended directly after it, so the paths built in
 * this file all begin with a slash, as in "/approvers".
 */
const val branchTradesPath = "api/v1/branch-trades"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BranchTradesScreen(initial: BranchTradeRoute, back: () -> Unit) {
    // These values are read at composition and used as keys for almost every `remember` below, so
    // switching session or server resets the screen's state; `branchTradesCurrent` later compares
    // them against the live values.
    val scope = ApiProvider.currentScope; val base = ApiProvider.baseURL
    // The route falls back to `initial` whenever the scope, base URL or initial route changes,
    // which also discards the back stack kept in `history`.
    val coroutine = rememberCoroutineScope(); var route by remember(scope,base,initial) { mutableStateOf(initial) }
    var history by remember(scope,base,initial) { mutableStateOf(emptyList<BranchTradeRoute>()) }
    // The trade and approval lists each keep their own page counter, and neither is keyed on the
    // route, so moving between the two lists keeps each list's position.
    var tradePage by remember(scope,base,initial) { mutableIntStateOf(1) }
    var approvalPage by remember(scope,base,initial) { mutableIntStateOf(1) }
    // `refresh` has no keys; incrementing it is the only way to rerun the load with the same route
    // and page.
    var refresh by remember { mutableIntStateOf(0) }; val page = if (route == BranchTradeRoute.Approvals) approvalPage else tradePage
    // Because `data` is keyed on `page`, changing pages clears the old rows at once and the list
    // shows nothing until the new response arrives; `error` is keyed only on the route, so it
    // stays in place across page changes.
    var data by remember(scope,base,route,page) { mutableStateOf<JsonObject?>(null) }; var error by remember(scope,base,route) { mutableStateOf<String?>(null) }
    // `loading` starts as true, so `write` refuses to run until the first load finishes; every
    // later run of the effect sets it back to true.
    var loading by remember(scope,base) { mutableStateOf(true) }; var saving by remember(scope,base) { mutableStateOf(false) }
    // The dialog target, the form fields, the selections and the saved flag are all keyed on the
    // route, so any navigation, including going back, throws away unsaved input.
    var confirm by remember(scope,base,route) { mutableStateOf<TradeAction?>(null) }
    var date by remember(scope,base,route) { mutableStateOf("") }; var reason by remember(scope,base,route) { mutableStateOf("") }; var lines by remember(scope,base,route) { mutableStateOf(listOf(BranchTradeLine())) }
    var other by remember(scope,base,route) { mutableLongStateOf(0) }; var seller by remember(scope,base,route) { mutableLongStateOf(0) }; var buyer by remember(scope,base,route) { mutableLongStateOf(0) }
    var quantities by remember(scope,base,route) { mutableStateOf(emptyMap<Long,String>()) }
    var selectedUsers by remember(scope,base,route) { mutableStateOf(emptySet<Long>()) }; var selectedRoles by remember(scope,base,route) { mutableStateOf(emptySet<Long>()) }; var approversSaved by remember(scope,base,route) { mutableStateOf(false) }
    // This is a plain map, not Compose state, so adding ids to it never triggers a recomposition.
    val attempts = remember(scope,base,route) { mutableMapOf<String,String>() }
    LaunchedEffect(scope, base, route, page, refresh) {
        loading = true; error = null
        try {
            // Only the two list routes are paginated; other routes are requested without a query
            // string.
            val paged = route == BranchTradeRoute.Trades || route == BranchTradeRoute.Approvals
            val response = ApiProvider.api.branchTradeData("$branchTradesPath${route.path}" + if (paged) "?page=$page" else "")
            if (branchTradesCurrent(scope, base)) {
                // Approver selections are seeded from the server's "selected" flags, so every
                // reload, including the one after saving, replaces the user's local toggles.
                if (route is BranchTradeRoute.Approvers) { selectedUsers = response.branchRows("users").filter { it.branchFlag("selected") }.map { it.branchId("id") }.toSet(); selectedRoles = response.branchRows("roles").filter { it.branchFlag("selected") }.map { it.branchId("id") }.toSet() }
                // The date is prefilled only while it is blank, so a date the user typed survives
                // refreshes on the same route.
                data = response; if (date.isBlank()) date = response.sText("date")
            }
        } catch (cancelled: CancellationException) { throw cancelled
        } catch (failure: Exception) { if (branchTradesCurrent(scope, base)) error = userMessage(failure,"Şube işlemleri yüklenemedi.")
        } finally { loading = false }
    }
    // Back navigation is blocked while a write is in flight. Otherwise it pops the last route, or
    // leaves the screen once the stack is empty.
    fun close() { if (saving) return; val previous = history.lastOrNull()
        if (previous == null) back() else { history = history.dropLast(1); route = previous }
    }
    // The system back gesture uses the same rule as the on-screen back button.
    BackHandler(onBack = ::close)
    // Opening a route pushes the current one, so `close` returns to it.
    fun open(next: BranchTradeRoute) { history = history + route; route = next }
    // Posts with the loaded token; an operation id per path and payload keeps repeated submits of the same input idempotent.
    fun write(path: String, input: JsonObject, operation: Boolean, next: ((Long) -> BranchTradeRoute)? = null) {
        // The write token comes from the last loaded response; before any load it is empty, and
        // the guard below then blocks the write.
        val token = data?.sText("token") ?: ""
        // The write is skipped silently when a write is already running, a load is in progress,
        // there is no token, or the session has changed.
        if (saving || loading || token.isBlank() || !branchTradesCurrent(scope, base)) return
        saving = true; error = null
        // The key is the path plus the payload serialized before operationId is added, so
        // resubmitting identical fields to the same path reuses the same id, while any changed
        // field or path gets a new one. The map is rebuilt
        // when the route changes, so ids never carry across screens.
        if (operation) input.addProperty("operationId", attempts.getOrPut("$path $input") { UUID.randomUUID().toString() })
        // The launch uses the composition's coroutine scope, so leaving the screen cancels it, and
        // `finally` still clears `saving`.
        coroutine.launch {
            try {
                val response = ApiProvider.api.writeBranchTrade("$branchTradesPath$path", token, input)
                if (branchTradesCurrent(scope, base)) {
                    if (path == "/approvers") approversSaved = true
                    // With no follow-up route the page reloads; otherwise the new route is built
                    // from the response id, which `branchId` turns into 0 when it is missing.
                    if (next == null) refresh += 1 else open(next(response.branchId("id")))
                }
            } catch (cancelled: CancellationException) { throw cancelled
            } catch (failure: Exception) { if (branchTradesCurrent(scope, base)) error = userMessage(failure, "Şube işlemi tamamlanamadı.")
            } finally { saving = false }
        }
    }
    // `LocalDate.parse` accepts only the ISO year-month-day form, and an impossible day of the
    // month throws, which yields false. The round-trip check also rejects text whose printed form
    // differs from the parsed value.
    fun validDate(): Boolean = runCatching { val parsed = LocalDate.parse(date); parsed.year in 1..9999 && parsed.toString() == date }.getOrDefault(false)
    // The length is checked before trimming, while the value sent is trimmed, so a reason padded
    // with spaces can be rejected even though its content is short enough.
    fun validReason(): Boolean = reason.isNotBlank() && reason.length <= 500
    // The top-bar back button is disabled while saving, matching the guard in `close`.
    Scaffold(topBar={TopAppBar(title={Text(route.label)},navigationIcon={TextButton(::close,enabled=!saving){Text("Geri")}})}) { padding ->
        val canOpen = !loading && !saving
        LazyColumn(Modifier.padding(padding).fillMaxSize(),verticalArrangement=Arrangement.spacedBy(10.dp),contentPadding=PaddingValues(16.dp)){
            if (loading) item { Text("Şube işlemleri yükleniyor.") }
            error?.let { message -> item { Text(message) } }
            item { TextButton({refresh+=1},enabled=canOpen){Text("Yenile")} }
            // When no data has been loaded, only the status lines and the refresh button are
            // shown.
            val response = data ?: return@LazyColumn
            when (val current = route) {
                BranchTradeRoute.Trades, BranchTradeRoute.Approvals -> {
                    // On the trade list this field supplies the reason for the cancel dialog; it
                    // shows an error only after something has been typed.
                    if (current == BranchTradeRoute.Trades) item { OutlinedTextField(reason,{reason=it},Modifier.fillMaxWidth(),enabled=canOpen,label={Text("Açıklama")},isError=reason.isNotEmpty()&&!validReason()) }
                    items(response.branchRows("items")) { row ->
                        val id = row.branchId("id")
                        Column(verticalArrangement=Arrangement.spacedBy(4.dp)) {
                            Text(row.sText("counterparty"))
                            Text("${row.sText("date")} · ${branchKind(row)} · ${branchStatus(row)}")
                            if (current == BranchTradeRoute.Approvals) {
                                // Approved quantities are kept as raw text per row id until
                                // submission.
                                BranchTradeNumber("Onaylanan miktar",quantities[id]?:"",canOpen){value->quantities=quantities+(id to value)}
                                // The quantity is sent as plain decimal text; for example "1,5"
                                // becomes 1.5 and is sent as "1.5". The button stays disabled
                                // while the text does not parse.
                                TextButton({write("/approvals/$id",JsonObject().apply{addProperty("quantity",branchDecimal(quantities[id].orEmpty())?.toPlainString())},true)},enabled=canOpen&&branchDecimal(quantities[id].orEmpty())!=null){Text("Onayla")}
                            } else if (!row.branchFlag("isCancelled")) {
                                // Cancelling goes through the confirmation dialog, which requires
                                // a valid reason, instead of writing directly.
                                TextButton({confirm=TradeAction(path = "/$id/cancel", label = "İptal et")},enabled=canOpen){Text("İptal et")}
                            }
                        }
                    }
                    item {
                        Row(verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(8.dp)) {
                            // The previous-page button is disabled on page 1.
                            TextButton({if(current==BranchTradeRoute.Approvals) approvalPage=page-1 else tradePage=page-1},enabled=canOpen&&page>1){Text("‹")}
                            Text("Sayfa $page")
                            // There is no total count, so "next" is enabled whenever the current
                            // page has rows. The user can therefore step onto one empty page,
                            // after which the button disables.
                            TextButton({if(current==BranchTradeRoute.Approvals) approvalPage=page+1 else tradePage=page+1},enabled=canOpen&&response.branchRows("items").isNotEmpty()){Text("›")}
                        }
                    }
                }
                is BranchTradeRoute.Approvers -> {
                    item { Text("Kullanıcılar") }
                    items(response.branchRows("users")) { user -> val id=user.branchId("id")
                        // Any toggle hides the "saved" note until the next successful save.
                        Row(verticalAlignment=Alignment.CenterVertically){Text(user.sText("name"),Modifier.weight(1f));TextButton({selectedUsers=if(id in selectedUsers)selectedUsers-id else selectedUsers+id;approversSaved=false},enabled=canOpen){Text(if(id in selectedUsers)"Seçili" else "Seç")}}
                    }
                    item { Text("Roller") }
                    items(response.branchRows("roles")) { role -> val id=role.branchId("id")
                        Row(verticalAlignment=Alignment.CenterVertically){Text(role.sText("name"),Modifier.weight(1f));TextButton({selectedRoles=if(id in selectedRoles)selectedRoles-id else selectedRoles+id;approversSaved=false},enabled=canOpen){Text(if(id in selectedRoles)"Seçili" else "Seç")}}
                    }
                    item {
                        // The full selection sets are posted without an operation id. A successful
                        // save then reloads, which reseeds the selections from the server.
                        TextButton({write("/approvers",JsonObject().apply{add("userIds",JsonArray().also{ids->selectedUsers.forEach{ids.add(it)}});add("roleIds",JsonArray().also{ids->selectedRoles.forEach{ids.add(it)}})},false)},enabled=canOpen){Text("Onaycıları kaydet")}
                        if(approversSaved) Text("Onaycılar kaydedildi.")
                    }
                }
                else -> {
                    // Seller, buyer and employee default to 0, which matches no entry; 0 is what
                    // gets posted when nothing is chosen.
                    item { BranchTradePicker("Satıcı",response.branchRows("sellers"),seller,canOpen){seller=it} }
                    item { BranchTradePicker("Alıcı",response.branchRows("buyers"),buyer,canOpen){buyer=it} }
                    // The employee picker appears only when the response lists candidates.
                    if (response.branchRows("others").isNotEmpty()) item { BranchTradePicker("Çalışan",response.branchRows("others"),other,canOpen){other=it} }
                    // Unlike the reason field, the date field is marked as an error even while it
                    // is empty.
                    item { OutlinedTextField(date,{date=it},Modifier.fillMaxWidth(),enabled=canOpen,label={Text("İşlem tarihi")},isError=!validDate(),singleLine=true) }
                    lines.forEachIndexed { index, line -> item { Column(verticalArrangement=Arrangement.spacedBy(4.dp)) {
                        // Each line is replaced through `mapIndexed`, which builds a new list so
                        // the state change triggers a recomposition.
                        BranchTradePicker("${index+1}. ürün",response.branchRows("products"),line.product,canOpen){product->lines=lines.mapIndexed{position,entry->if(position==index) entry.copy(product=product) else entry}}
                        BranchTradeNumber("Miktar",line.quantity,canOpen){value->lines=lines.mapIndexed{position,entry->if(position==index) entry.copy(quantity=value) else entry}}
                    } } }
                    // Lines can only be appended; none is ever removed.
                    item { TextButton({lines=lines+BranchTradeLine()},enabled=canOpen){Text("Satır ekle")} }
                    item { OutlinedTextField(reason,{reason=it},Modifier.fillMaxWidth(),enabled=canOpen,label={Text("Açıklama")}) }
                    item {
                        TextButton({write(current.path,JsonObject().apply{
                            // The seller, buyer and employee ids are not checked before posting.
                            addProperty("date",date); addProperty("sellerId",seller); addProperty("buyerId",buyer); addProperty("otherId",other); addProperty("reason",reason.trim())
                            // A quantity that does not parse would be sent as null, but the enable
                            // condition below requires every line to have a product and a parsable
                            // quantity.
                            add("lines",JsonArray().also{rows->lines.forEach{line->rows.add(JsonObject().apply{addProperty("productId",line.product);addProperty("quantity",branchDecimal(line.quantity)?.toPlainString())})}})
                        },true)},enabled=canOpen&&validDate()&&lines.all{it.product!=0L&&branchDecimal(it.quantity)!=null}){Text("Kaydet")}
                    }
                }
            }
        }
    }
    // With an invalid reason the dialog stays open and shows an error. With a valid one the dialog
    // closes before `write`, which may still return silently if its guard fails.
    confirm?.let { action -> AlertDialog(onDismissRequest={confirm=null},confirmButton={TextButton({if(validReason()){confirm=null;write(action.path,JsonObject().apply{addProperty("reason",reason.trim())},true)} else error="Açıklama 1-500 karakter olmalı."}){Text(action.label)}},dismissButton={TextButton({confirm=null}){Text("İptal")}},title={Text("İşleme onay ver")}) }
}

/**
 * The check compares the captured scope and base URL with the live ones, using `==`.
 */
private fun branchTradesCurrent(scope: MobileSessionScope?, base: String?): Boolean = scope == ApiProvider.currentScope && base == ApiProvider.baseURL
/**
 * A comma is treated as the decimal separator: "1,5" gives 1.5, but "1,000.5" turns into "1.000.5"
 * and yields null. Negative values are accepted.
 */
internal fun branchDecimal(value: String): BigDecimal? = value.trim().replace(',', '.').toBigDecimalOrNull()
/**
 * A missing or non-numeric id becomes 0, the same value the pickers use for "nothing selected".
 */
internal fun JsonObject.branchId(key: String): Long = sText(key).toLongOrNull() ?: 0L
/**
 * The flag is true only when `sText` returns exactly "true".
 */
fun JsonObject.branchFlag(key: String): Boolean = sText(key) == "true"
/**
 * A missing array gives an empty list; an element that is not a JSON object makes Gson's
 * `asJsonObject` throw.
 */
internal fun JsonObject.branchRows(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
/**
 * Any unrecognized kind falls back to the generic branch-request label.
 */
private fun branchKind(row: JsonObject): String = when (row.sText("kind")) { "OrderCancellation" -> "Sipariş iptali"; "Return" -> "İade"; "Cancellation" -> "Belge iptali"; "Sale" -> "Sipariş"; else -> "Şube talebi" }
/**
 * The checks run in order, so a cancelled row shows as cancelled even if it is also a return or a
 * sale.
 */
private fun branchStatus(row: JsonObject): String = if (row.branchFlag("isCancelled")) "İptal edildi" else if (row.branchFlag("isReturn")) "İade" else if (row.branchFlag("isSeller")) "Satış" else "Alış"
/**
 * The button shows the name of the entry whose id equals `selected`, or a placeholder if none
 * does. It is disabled when there are no entries, and choosing an item closes the menu.
 */
@Composable internal fun BranchTradePicker(label:String,entries:List<JsonObject>,selected:Long,enabled:Boolean,change:(Long)->Unit){var open by remember{mutableStateOf(false)};Box{OutlinedButton({open=true},Modifier.fillMaxWidth(),enabled&&entries.isNotEmpty()){Text("$label · ${entries.firstOrNull{it.branchId("id")==selected}?.sText("name")?:"Seçin"}")};DropdownMenu(open,{open=false}){entries.forEach{row->DropdownMenuItem({Text(row.sText("name"))},{change(row.branchId("id"));open=false})}}}}
/**
 * The decimal keyboard is only a hint; the text itself is not filtered and is checked later by
 * `branchDecimal`.
 */
@Composable internal fun BranchTradeNumber(label:String,value:String,enabled:Boolean,change:(String)->Unit)=OutlinedTextField(value,change,Modifier.fillMaxWidth(),singleLine=true,enabled=enabled,label={Text(label)},keyboardOptions=KeyboardOptions(keyboardType=KeyboardType.Decimal))
