/*
 * Shows the list of web-store orders, one order's record, and the manual shipping dialog. The list
 * keeps its filters and page in saveable state, and one effect sends page 1 after any later filter
 * change while a second fetches whenever a filter or the page changes. The record loads by id and
 * reloads whenever its refresh counter goes up. A confirmed action goes through
 * MarketOrderDetailSubmit, and a return or refund decision is sent by an effect that starts when
 * saving turns true while a decision is chosen. Each fetch rethrows cancellation and turns other
 * exceptions into a Turkish message.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MarketOrderPage
import com.telmetix.design.KobiOutlinedButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** The order's public id, which its record path and the detail read use. */
internal fun marketOrderId(order: JsonObject): String = order.text("publicId").ifBlank { order.text("id") }

/** The web-store orders of a day (all days when none is chosen), filtered and paged; a tap opens one. */
@Composable
fun MarketOrdersScreen(back: () -> Unit, query: String = "", status: String = "", open: (String) -> Unit) {
    // The query and status arguments seed only the first value; the saved state survives
    // recreation, and later changes to the arguments are ignored.
    val search = rememberSaveable { mutableStateOf(query) }
    val statusState = rememberSaveable { mutableStateOf(status) }
    val fulfillment = rememberSaveable { mutableStateOf("") }
    val delivery = rememberSaveable { mutableStateOf("") }
    val integration = rememberSaveable { mutableStateOf("") }
    val day = rememberSaveable { mutableStateOf("") }
    val page = rememberSaveable { mutableStateOf(1) }
    // The response is not saved, so it is fetched again after recreation.
    val response = remember { mutableStateOf<MarketOrderPage?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // The first run of the effect only marks the filters as seen, so a page restored from saved
    // state is kept.
    val filtersSeen = remember { mutableStateOf(false) }
    LaunchedEffect(day.value, search.value, statusState.value, fulfillment.value, delivery.value, integration.value) {
        // A later filter change sets page 1, and that page change restarts the fetch effect below,
        // which cancels the fetch begun with the old page.
        if (filtersSeen.value) page.value = 1
        filtersSeen.value = true
    }
    LaunchedEffect(day.value, search.value, statusState.value, fulfillment.value, delivery.value, integration.value, page.value) {
        loading.value = true
        try {
            // A blank day or search is sent as null, while the four status filters are sent as
            // they are, blank included.
            response.value = ApiProvider.api.marketOrders(day.value.ifBlank { null }, search.value.ifBlank { null }, statusState.value, fulfillment.value, delivery.value, integration.value, page.value)
            error.value = null
        } catch (exception: CancellationException) {
            // Cancellation comes from a changed key or from leaving the screen; rethrowing it
            // keeps that from showing as a load error.
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "B2C siparişleri yüklenemedi.")
        } finally {
            // A cancelled run must not clear the flag, because the run that replaced it has
            // already set loading and is still fetching.
            if (isActive) loading.value = false
        }
    }
    BackHandler(onBack = back)
    Scaffold(topBar = { PremiumTopBar("B2C siparişleri", back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("market.orders"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { MarketOrdersDayItem(day)(this) }
            item { SearchField(search.value, { search.value = it }, "Sipariş no, müşteri veya e-posta") }
            item { with(MarketOrdersStatusItem(statusState)) { invoke() } }
            item { with(MarketOrdersFulfillmentItem(fulfillment)) { invoke() } }
            item { with(MarketOrdersDeliveryItem(delivery)) { invoke() } }
            item { with(MarketOrdersIntegrationItem(integration)) { invoke() } }
            item { with(MarketOrdersActionsItem(search, statusState, fulfillment, delivery, integration)) { invoke() } }
            // The error shows above the last loaded page, which stays on screen.
            error.value?.let { item { MarketOrderErrorItem(it) } }
            if (loading.value) item { LoadingIndicator() }
            val loaded = response.value
            if (loaded != null) {
                // The server's page is filtered again on the device, so a page can show fewer
                // orders than the server returned.
                val orders = loaded.data.filter { marketMatchesFilters(it, search.value, statusState.value, fulfillment.value, delivery.value, integration.value) }
                // The empty message waits for loading to end, so it does not flash while a new
                // page is coming.
                if (orders.isEmpty() && !loading.value) item { Text("Bu filtrelerle sipariş yok.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // LazyColumn requires these keys to be unique; marketOrderId uses publicId and
                // falls back to id when it is blank.
                items(orders, key = ::marketOrderId) { order ->
                    Card(Modifier.fillMaxWidth().clickable { open(marketOrderId(order)) }) {
                        Column(Modifier.padding(16.dp)) {
                            Text("${order.text("orderNumber")} · ${order.text("customerName")}", style = MaterialTheme.typography.titleSmall)
                            // A blank currency code shows as TRY, and the total is the server's
                            // text.
                            Text("${marketOrderStatus(order.text("status"))} · ${marketFulfillmentStatus(order.text("fulfillmentStatus"))} · ${order.text("grandTotal")} ${order.text("currencyCode").ifBlank { "TRY" }}")
                        }
                    }
                }
                item {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        // Both buttons check the page the server reported, not the page state, and
                        // both are off while loading.
                        KobiOutlinedButton(onClick = MarketOrdersPrevPage(loaded, page), enabled = loaded.page > 1 && !loading.value) { Text("Önceki") }
                        Text("${loaded.page} / ${loaded.pageCount}")
                        KobiOutlinedButton(onClick = MarketOrdersNextPage(loaded, page), enabled = loaded.page < loaded.pageCount && !loading.value) { Text("Sonraki") }
                    }
                }
            }
        }
    }
}

/**
 * One web-store order with its workflow: an action asks for confirmation and is sent; a return or
 * refund decision takes its note or consent text in a dialog.
 */
@Composable
fun NativeMarketOrderRecord(id: String, close: () -> Unit) {
    // Used by the confirm dialog's submit, which runs outside the effects below.
    val scope = rememberCoroutineScope()
    // The order, error and refresh counter are keyed on id, so opening another order starts empty;
    // the flags and dialog states below are not keyed.
    val data = remember(id) { mutableStateOf<JsonObject?>(null) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val refresh = remember(id) { mutableStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val printing = remember { mutableStateOf(false) }
    val action = remember { mutableStateOf<String?>(null) }
    val shipping = remember { mutableStateOf(false) }
    val decision = remember { mutableStateOf<String?>(null) }
    val decisionText = remember { marketDecisionTextState() }
    val uriHandler = LocalUriHandler.current
    // Raising refresh by one starts a reload of the same order.
    LaunchedEffect(id, refresh.value) {
        loading.value = true
        try {
            data.value = ApiProvider.api.marketOrder(id)
            error.value = null
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Sipariş yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    val chosen = decision.value
    LaunchedEffect(saving.value, chosen) {
        // The request goes only when saving turns true while a decision is chosen, so a save
        // started from the confirm dialog with no decision does not send one.
        if (!saving.value || chosen == null) return@LaunchedEffect
        try {
            // The note is trimmed and is sent with every decision.
            ApiProvider.api.marketOrderDecision(id, chosen, mapOf("note" to decisionText.value.trim()))
            // On success the dialog closes, its text is cleared and the order reloads; on failure
            // the decision stays, so the dialog stays open with the error.
            decision.value = null
            decisionText.value = ""
            refresh.value += 1
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Sipariş güncellenemedi.")
        } finally {
            // Clearing saving changes the effect's key, and the rerun stops at the guard above.
            saving.value = false
        }
    }
    // The label screen replaces the whole record; returning here skips the scaffold, the back
    // handler and the dialogs.
    if (printing.value) {
        NativeShippingLabelScreen(id) { printing.value = false }
        return
    }
    // Back is ignored while a save runs.
    BackHandler { if (!saving.value) close() }
    Scaffold(topBar = { PremiumTopBar("B2C siparişi", close) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("market.order"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            MarketOrderDetailContent(error, refresh, loading, saving, data, ApiProvider.currentPermissions, {}, printing, action, shipping, decision, uriHandler)
        }
    }
    // A saved shipment closes the dialog and reloads the order.
    if (shipping.value) MarketShipDialog(id, { shipping.value = false }) { shipping.value = false; refresh.value += 1 }
    // While saving, the confirm dialog can be closed neither by dismissal nor by its cancel
    // button.
    action.value?.let { pending ->
        AlertDialog(
            onDismissRequest = { if (!saving.value) action.value = null },
            title = { Text(marketActionTitle(pending, data.value?.bool("storePickup", false) == true)) },
            text = { Text("Bu işlem sipariş durumunu değiştirir.") },
            confirmButton = { TextButton(onClick = MarketOrderDetailSubmit(scope, saving, error, id, pending, action, refresh), enabled = !saving.value, content = { MarketOrderDetailButtonLabel(saving)(this) }) },
            dismissButton = { TextButton(onClick = { action.value = null }, enabled = !saving.value) { Text("Vazgeç") } },
        )
    }
    if (chosen != null) {
        Dialog(onDismissRequest = { if (!saving.value) decision.value = null }) {
            Card {
                // The flag is true only for reject-return and approve-return among the four
                // decisions.
                MarketDecisionDialogContent(marketActionTitle(chosen), chosen != "complete-return-refund" && chosen != "mark-refunded", decisionText, chosen, error, saving)
            }
        }
    }
}

/** Ships the order by hand: a carrier typed or picked from the stored carriers, and its tracking number. */
@Composable
internal fun MarketShipDialog(id: String, dismiss: () -> Unit, done: () -> Unit) {
    val scope = rememberCoroutineScope()
    val carriers = remember { mutableStateOf<List<String>>(emptyList()) }
    val carrier = remember { mutableStateOf("") }
    val tracking = remember { mutableStateOf("") }
    val menu = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The carrier list loads once per order id; a missing "carriers" array gives an empty list,
    // and a failed load shows an error while the carrier can still be typed.
    LaunchedEffect(id) {
        try {
            carriers.value = ApiProvider.api.marketShippingCarriers().getAsJsonArray("carriers")?.map { it.asString }.orEmpty()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Kargo firmaları alınamadı.")
        }
    }
    AlertDialog(
        onDismissRequest = { if (!saving.value) dismiss() },
        title = { Text("Kargoya ver") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box {
                    OutlinedTextField(carrier.value, CarrierTextFilter(carrier), Modifier.fillMaxWidth(), label = { Text("Kargo firması") }, singleLine = true,
                        trailingIcon = { TextButton({ menu.value = true }) { Text("Seç") } })
                    // The dropdown is anchored in the same Box as the carrier field, and its items
                    // take the carrier list, the carrier state and the menu flag.
                    DropdownMenu(menu.value, { menu.value = false }) { CarrierDropdownItems(carriers, carrier, menu) }
                }
                OutlinedTextField(tracking.value, TrackingTextFilter(tracking), Modifier.fillMaxWidth(), label = { Text("Takip numarası") }, singleLine = true)
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    saving.value = true
                    scope.launch {
                        try {
                            // The button needs only a non-blank carrier, so a blank tracking
                            // number is sent as an empty string; both values are trimmed.
                            ApiProvider.api.shipMarketOrder(id, mapOf("carrier" to carrier.value.trim(), "trackingNumber" to tracking.value.trim()))
                            // done runs only after the request succeeds, and a failure keeps the
                            // dialog open with its message.
                            done()
                        } catch (exception: CancellationException) {
                            throw exception
                        } catch (exception: Exception) {
                            error.value = userMessage(exception, "Sipariş güncellenemedi.")
                        } finally {
                            saving.value = false
                        }
                    }
                },
                enabled = carrier.value.isNotBlank() && !saving.value,
            ) { Text("Gönderiyi kaydet") }
        },
        dismissButton = { TextButton({ dismiss() }, enabled = !saving.value) { Text("Vazgeç") } },
    )
}
