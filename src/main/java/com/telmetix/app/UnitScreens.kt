/*
 * Lists units of measure and opens a form that creates a new unit or edits an existing one. The
 * list screen keeps an editing id: null shows the list, 0 opens the form for a new unit and a
 * positive id edits that unit. It also keeps a revision counter that reloads the list after a
 * save. The form loads the other units as parent choices and, when editing, the unit's current
 * values. It saves through a saving flag that restarts an effect, which sends a create or an
 * update and always resets the flag.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import java.util.UUID
import java.util.concurrent.CancellationException

// Units of measure: the list and the form that creates or edits one.


internal fun unitsScreenError(error: MutableState<String?>): String? = error.value
internal fun unitsScreenRows(rows: MutableState<List<JsonObject>>): List<JsonObject> = rows.value
internal fun UnitsScreenKey(unit: JsonObject): Any = unit.long("id")

@Composable
internal fun UnitsScreenErrorItem(message: String) = ErrorBanner(message)

@Composable
internal fun UnitsScreenEmptyItem() = Text("Ölçü birimi yok.", color = Muted)

/**
 * Click handler bound to one unit; it passes that unit's id to the edit callback, which opens the
 * form for it.
 */
internal class UnitsScreenEditClick(private val edit: (Long) -> Unit, private val unit: JsonObject) : () -> Unit {
    override fun invoke() = edit(unit.long("id"))
}

/** A unit's name, then "symbol · precision", then how it relates to its parent unit. */
@Composable
internal fun UnitsScreenCardContent(unit: JsonObject) {
    Column(Modifier.padding(14.dp)) {
        Text(unit.text("name"), fontWeight = FontWeight.SemiBold)
        Text("${unit.text("symbol")} · ${unit.int("precision")}", color = Muted)
        // The relation line appears only for units with a parent; parent symbol kg, ratio 1000 and
        // symbol g make it read "1 kg = 1000 g".
        if (unit.long("parentId") > 0) Text("1 ${unit.text("parentSymbol")} = ${unit.text("ratio")} ${unit.text("symbol")}", color = Muted)
    }
}

@Composable
fun UnitsScreen(close: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var editing by remember { mutableStateOf<Long?>(null) }
    var revision by remember { mutableStateOf(0) }
    // Read from the current permissions on every recomposition; it gates the new-unit button and
    // is also passed on to the list items.
    val canEdit = "Inventory.Units.Edit" in ApiProvider.currentPermissions
    // Reruns the load whenever revision changes, which happens after each successful save;
    // cancellation is rethrown rather than reported.
    LaunchedEffect(revision) {
        try {
            rows.value = ApiProvider.api.units().data
            error.value = null
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Ölçü birimleri yüklenemedi.")
        }
    }
    // 0 opens the form for a new unit.
    editing?.let { id -> UnitFormScreen(id.takeIf { it > 0 }, { editing = null }) { editing = null; revision++ }; return }
    // Only reached when no form is open, so back closes the whole units screen.
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("Ölçü birimleri", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (canEdit) item { TextButton({ editing = 0L }) { Text("Yeni ölçü birimi") } }
            // The edit callback stores the clicked unit's id in editing, which swaps in the form
            // on the next composition.
            UnitsScreenLazyColumn(error, rows, canEdit) { editing = it }
        }
    }
}

@Composable
fun UnitFormScreen(id: Long?, close: () -> Unit, saved: () -> Unit) {
    // All form state is keyed on id, so moving to another unit or to a new one starts from default
    // fields and a fresh write key.
    val name = remember(id) { mutableStateOf("") }
    val symbol = remember(id) { mutableStateOf("") }
    val parent = remember(id) { mutableStateOf(0L) }
    val ratio = remember(id) { mutableStateOf("") }
    val precision = remember(id) { mutableStateOf(0) }
    val active = remember(id) { mutableStateOf(true) }
    val saving = remember(id) { mutableStateOf(false) }
    val units = remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var error by remember(id) { mutableStateOf<String?>(null) }
    // Empty for a new unit; when editing, it holds the unit's rowVersion as loaded and is sent
    // back unchanged with the update.
    var rowVersion by remember(id) { mutableStateOf("") }
    val writeKey = remember(id) { UUID.randomUUID().toString() }
    LaunchedEffect(id) {
        try {
            // Parent choices are every unit except the one being edited, so a unit cannot be
            // picked as its own parent; for a new unit id is null and nothing is excluded.
            units.value = ApiProvider.api.units().data.filter { it.long("id") != id }.map { OptionItem(it.long("id"), it.text("name")) }
            // Only an existing unit's fields are loaded; a new unit keeps the defaults, including
            // active set to true.
            if (id != null) {
                val unit = ApiProvider.api.unit(id)
                name.value = unit.text("name"); symbol.value = unit.text("symbol"); parent.value = unit.long("parentId")
                ratio.value = unit.text("ratio"); precision.value = unit.int("precision"); active.value = unit.bool("isActive", true)
                rowVersion = unit.text("rowVersion")
            }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Ölçü birimi yüklenemedi.")
        }
    }
    // Setting saving to true starts a save; the finally block sets it back, the effect reruns, and
    // that run stops at the guard.
    LaunchedEffect(saving.value) {
        if (!saving.value) return@LaunchedEffect
        error = null
        try {
            // A parent of 0 is sent as null, and the ratio is parsed only while a parent is set,
            // so a ratio typed before the parent was cleared is sent as null.
            val body = mapOf(
                "name" to name.value.trim(), "symbol" to symbol.value.trim(), "parentId" to parent.value.takeIf { it > 0 },
                "ratio" to ratio.value.decimal().takeIf { parent.value > 0 }, "precision" to precision.value,
                "isActive" to active.value, "rowVersion" to rowVersion,
            )
            // A null id creates a unit and any other id updates that unit; both calls carry this
            // form's write key.
            if (id == null) ApiProvider.api.createUnit(writeKey, body) else ApiProvider.api.updateUnit(id, writeKey, body)
            // Runs only if the request did not throw; the list then closes the form and bumps its
            // revision to reload.
            saved()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Ölçü birimi kaydedilemedi.")
        } finally {
            // Reset in every outcome so another save can start after a failure.
            saving.value = false
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(if (id == null) "Yeni ölçü birimi" else "Ölçü birimini düzenle", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error?.let { message -> item { with(UnitFormErrorBannerItem(message)) { Content() } } }
            item { with(UnitFormNameField(name)) { Content() } }
            item { with(UnitFormSymbolField(symbol)) { Content() } }
            item { with(UnitFormParentItem(units, parent)) { invoke() } }
            // The ratio field is shown only while a parent is selected, matching the body, which
            // sends a ratio only then.
            if (parent.value > 0) item { with(UnitFormRatioItem(ratio)) { invoke() } }
            item { with(UnitFormPrecisionItem(precision)) { invoke() } }
            // The active switch appears only when editing, so new units are always sent as active.
            if (id != null) item { with(UnitFormActiveItem(active)) { invoke() } }
            // The save item gets the saving flag together with the fields and the id.
            item { with(UnitFormSaveItem(saving, name, symbol, parent, ratio, id)) { invoke() } }
        }
    }
}
