/*
 * Shows the vehicle section as one Compose screen steered by a local route string: the route picks
 * the list, one vehicle's detail, the create or edit form, or the kilometre reset form. A
 * LaunchedEffect loads the data for the path and mode derived from the route, and save() posts the
 * form or reset payload, then moves the route to the saved vehicle. Per-route state is keyed on
 * the route, session scope and base URL, so it starts fresh when any of them changes. Responses
 * that arrive after the session or server changed are discarded, and back navigation steps out one
 * level at a time.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Matches "/araclar", "/araclar/olustur" and "/araclar/<id>" with an optional "/duzenle" or
 * "/km-sifirla" suffix; the id must be positive with no leading zero, so "/araclar/12/km-sifirla"
 * matches and "/araclar/0" does not.
 */
val vehicleRoute = Regex(
    """^/araclar(?:/olustur|/[1-9][0-9]*(?:/(?:duzenle|km-sifirla))?)?$"""
)

@Composable
fun NativeVehiclesScreen(initial: String, close: () -> Unit) {
    val scope = ApiProvider.currentScope
    val baseUrl = ApiProvider.baseURL
    val coroutineScope = rememberCoroutineScope()
    val list = rememberRecordListFilter(initial, scope, baseUrl)
    // The route restarts at initial whenever initial, the session scope or the base URL changes.
    val route = remember(initial, scope, baseUrl) { mutableStateOf(initial) }
    // For "/araclar/12/duzenle" this gives ["araclar", "12", "duzenle"], so selection is 12; for
    // "/araclar/olustur" selection is null because "olustur" is not a number.
    val segments = route.value.split('/').filter(String::isNotBlank)
    val selection = segments.getOrNull(1)?.toLongOrNull()
    // Covers both creating (no selection) and editing an existing vehicle; the title and save path
    // tell them apart through selection.
    val editing = segments.getOrNull(1) == "olustur" || segments.lastOrNull() == "duzenle"
    val zeroing = segments.lastOrNull() == "km-sifirla"
    val suffix = selection?.let { "/$it" }.orEmpty()
    // Gives "api/v1/business/vehicles/12" for a selected vehicle and the bare collection path for
    // the list and create routes.
    val apiPath = "api/v1/business/vehicles$suffix"
    // Keying on route.value clears detail, form, kilometre text, note and error on every
    // navigation, so nothing from the previous route leaks into the next.
    val detail = remember(route.value, scope, baseUrl) { mutableStateOf<JsonObject?>(null) }
    val form = remember(route.value, scope, baseUrl) { mutableStateOf(JsonObject()) }
    val km = remember(route.value, scope, baseUrl) { mutableStateOf("") }
    val note = remember(route.value, scope, baseUrl) { mutableStateOf("") }
    val error = remember(route.value, scope, baseUrl) { mutableStateOf<String?>(null) }
    // Not keyed on the route; bumping it is the only way to rerun the load effect for the same
    // route.
    val retry = remember { mutableIntStateOf(0) }
    // Generated once per route and sent with every save from it, so repeated submissions on one
    // route carry the same id while a new route gets a new one.
    val operationId = remember(route.value, scope, baseUrl) { UUID.randomUUID().toString() }
    // While non-null, the whole screen is replaced by the warehouse inventory for this id.
    val inventoryId = remember(route.value, scope, baseUrl) { mutableStateOf<Long?>(null) }
    // Not keyed on the route, so it survives the navigation that a successful save triggers;
    // goBack and save both refuse to act while it is true.
    val saving = remember { mutableStateOf(false) }
    val driverPicker = remember { mutableStateOf(false) }

    // Results are dropped once the session or server has changed.
    fun stillCurrent() = scope == ApiProvider.currentScope && baseUrl == ApiProvider.baseURL

    // Unwinds in order: close the inventory overlay, close the screen at the starting route, leave
    // edit or reset for the vehicle's detail, otherwise return to the list.
    fun goBack() {
        if (saving.value) return
        when {
            inventoryId.value != null -> inventoryId.value = null
            route.value == initial -> close()
            // Creating has no selection, so it falls through to the list instead.
            selection != null && (editing || zeroing) -> route.value = "/araclar/$selection"
            else -> route.value = "/araclar"
        }
    }

    // Works on a deep copy so that a new object is assigned to the state; reassigning the same
    // mutated instance would not register as a change.
    fun updateForm(change: JsonObject.() -> Unit) {
        val next = form.value.deepCopy()
        next.change()
        form.value = next
    }

    fun save() {
        val current = detail.value ?: return
        // Accepts a comma as the decimal separator, so "1234,5" becomes 1234.5; text that does not
        // parse, or a negative value, sets the error and sends nothing.
        val amount = km.value.replace(',', '.').toBigDecimalOrNull()
        if (amount == null || amount.signum() < 0) {
            error.value = "Kilometreyi kontrol edin."
            return
        }
        // Validation runs first, so a bad kilometre value still shows its message even while a
        // save is running.
        if (saving.value || !stillCurrent()) return
        saving.value = true
        error.value = null
        // A reset sends only the reason and the loaded vehicle's rowVersion; a form save sends the
        // edited form without its drivers entry and with the plate trimmed.
        val payload = if (zeroing) JsonObject().apply {
            addProperty("reason", note.value.trim())
            addProperty("rowVersion", current.getAsJsonObject("vehicle").sText("rowVersion"))
        } else form.value.deepCopy().apply {
            remove("drivers")
            addProperty("plate", form.value.sText("plate").trim())
        }
        // Both payload kinds carry the operation id and the parsed kilometres.
        payload.addProperty("operationId", operationId)
        payload.addProperty("kilometers", amount)
        coroutineScope.launch {
            try {
                // The target is apiPath plus "/reset" or "/form"; on the create route apiPath has
                // no id, so it posts to the collection's "/form".
                val response =
                    ApiProvider.api.saveVehicle(
                        "$apiPath${if (zeroing) "/reset" else "/form"}",
                        current.sText("token"),
                        payload
                    )
                // Navigating to the returned id also resets all route-keyed state.
                if (stillCurrent()) route.value = "/araclar/${response.sId("id")}"
            } catch (cause: CancellationException) {
                // Rethrown so that coroutine cancellation is not reported to the user as a failed
                // operation.
                throw cause
            } catch (cause: Exception) {
                if (stillCurrent()) error.value = cause.userMessage("Araç işlemi tamamlanamadı.")
            } finally {
                // Runs even when the result was dropped, so the busy flag is always released.
                saving.value = false
            }
        }
    }

    // A change of selection reaches the effect through apiPath, and retry.intValue reruns it on
    // demand.
    LaunchedEffect(apiPath, editing, zeroing, scope, baseUrl, retry.intValue) {
        detail.value = null
        error.value = null
        try {
            val response = ApiProvider.api.vehicleData(
                apiPath + when {
                    editing -> "/form"
                    zeroing -> "/reset"
                    else -> ""
                }
            )
            if (!stillCurrent()) return@LaunchedEffect
            detail.value = response
            // List rows are filled only on the plain list route; detail, edit and reset responses
            // leave the list untouched.
            if (selection == null && !editing) list.rows = response.sRows("rows")
            if (editing) form.value = response.getAsJsonObject("input")
            // Edit prefills from the form's kilometers, reset starts at "0", and other routes
            // leave the field empty.
            km.value = if (editing) form.value.sText("kilometers") else if (zeroing) "0" else ""
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            if (stillCurrent()) error.value = cause.userMessage("Araç bilgileri alınamadı.")
        }
    }

    // The return skips the rest of this composition, including the BackHandler and the Scaffold
    // below.
    inventoryId.value?.let {
        WarehouseInventoryScreen(it) { inventoryId.value = null }
        return
    }

    val title = when {
        zeroing -> "KM sıfırla"
        editing && selection == null -> "Yeni araç"
        editing -> "Aracı düzenle"
        selection != null -> "Araç"
        else -> "Araçlar"
    }
    BackHandler { goBack() }
    Scaffold(topBar = { PremiumTopBar(title, ::goBack) }) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Any error shows above the content, whether it came from loading or from saving.
            error.value?.let { item { InlineMessage(it) } }
            val data = detail.value
            if (data == null) {
                // With no data, a failed load offers a retry button, while a load still in
                // progress shows the loading row.
                if (error.value != null) item { Button({ retry.intValue++ }) { Text("Yeniden dene") } }
                else loadingItem("Araç yükleniyor…")
                return@LazyColumn
            }
            when {
                zeroing -> item {
                    // The sentence combines the plate with the response's "current" value.
                    InfoCard("${data.getAsJsonObject("vehicle").sText("plate")} araç KM değerine ${data.sText("current")} KM yansıyacak.")
                    Spacer(Modifier.height(8.dp))
                    LabeledField("KM", km.value, { km.value = it }, keyboard = KeyboardType.Number)
                    Spacer(Modifier.height(8.dp))
                    LabeledField("Açıklama", note.value, { note.value = it }, singleLine = false, minLines = 3)
                    Spacer(Modifier.height(8.dp))
                    PremiumButton("KM sıfırla", { save() })
                }

                editing -> {
                    val value = form.value
                    item {
                        LabeledField("Plaka", value.sText("plate"), { updateForm { addProperty("plate", it) } })
                    }
                    item {
                        SaleChoiceList("Araç türü", data.getAsJsonArray("fuelTypes").options(), value.sId("fuelTypeId")) {
                            updateForm { addProperty("fuelTypeId", it) }
                        }
                    }
                    item { LabeledField("Marka", value.sText("brand"), { updateForm { addProperty("brand", it) } }) }
                    item { LabeledField("Model", value.sText("model"), { updateForm { addProperty("model", it) } }) }
                    item {
                        LabeledField("Yıl", value.sText("year"), {
                            // Only digit-only text is accepted; empty text also passes and stores
                            // JSON null, because toIntOrNull returns null.
                            if (it.all(Char::isDigit)) updateForm { addProperty("year", it.toIntOrNull()) }
                        }, keyboard = KeyboardType.Number)
                    }
                    item {
                        LabeledField("KM değerini düzelt", km.value, { km.value = it }, helper = "Sadece yöneticiler düzeltebilir.", keyboard = KeyboardType.Number)
                    }
                    item { LabeledField("Araç açıklaması", value.sText("description"), { updateForm { addProperty("description", it) } }, singleLine = false, minLines = 3) }
                    item {
                        SaleChoiceList("Sürücü", data.getAsJsonArray("drivers").options(), value.sId("driverId")) {
                            updateForm { addProperty("driverId", it) }
                        }
                    }
                    // Disabled while saving; the reset button has no such flag and relies on
                    // save() returning early.
                    item { PremiumButton("Kaydet", { save() }, enabled = !saving.value) }
                }

                selection == null -> {
                    item {
                        SalePrimaryButton("Yeni araç", { route.value = "/araclar/olustur" })
                    }
                    item { FilterPanel(list) }
                }

                else -> {
                    val vehicle = data.getAsJsonObject("vehicle")
                    val canInventory = vehicle.sId("inventoryWarehouseId") > 0L
                    // A vehicle with a positive inventory warehouse id opens that warehouse;
                    // otherwise the secondary action goes to the edit route, like the primary one.
                    val secondaryAction: (() -> Unit)? = {
                        if (canInventory) inventoryId.value = vehicle.sId("inventoryWarehouseId")
                        else route.value = "/araclar/$selection/duzenle"
                    }
                    item {
                        SaleDetailScaffold(
                            title = vehicle.sText("plate"),
                            badge = vehicle.sText("status"),
                            subtitle = listOf(
                                vehicle.sText("brand"),
                                vehicle.sText("model"),
                                vehicle.sText("year"),
                                vehicle.sText("driver").takeIf { text -> text != "—" }
                            ).filterNotNull().joinToString(" · "),
                            items = listOf(
                                "Yakıt/Araç Türü" to vehicle.sText("fuelType"),
                                "Sürücü" to vehicle.sText("driver"),
                                "Güncel KM" to vehicle.sText("currentKilometers"),
                                "KM Son Güncelleme" to vehicle.sText("kilometersUpdatedAt")
                            ) + if (canInventory) listOf("Stok" to "Araç deposunu aç") else emptyList(),
                            onBack = ::goBack,
                            onPrimary = { route.value = "/araclar/$selection/duzenle" },
                            secondaryAction = secondaryAction
                        )
                    }
                    item {
                        PremiumButton("KM sıfırla", { route.value = "/araclar/$selection/km-sifirla" })
                    }
                }
            }
            // Only the list route shows records, each row keyed by its id and falling back to the
            // object's hash when there is none.
            if (selection == null && !editing && !zeroing) {
                loadedStateItem(state = list, label = "araç") {
                    items(items = list.records, key = { it.sId("id") ?: it.hashCode() }) { item ->
                        SaleSelectableRow(
                            title = item.sText("plate"),
                            subtitle = "${item.sText("brand")} ${item.sText("model")} · ${item.sText("currentKilometers")} KM",
                            selected = false
                        ) { route.value = "/araclar/${item.sId("id")}" }
                    }
                }
            }
        }
    }
}
