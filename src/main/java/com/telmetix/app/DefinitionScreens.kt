/*
 * Shows customer or supplier definitions, and separately product definitions, as lists filtered by
 * status and search, with a dialog that creates or edits one definition. Each screen loads its
 * rows in an effect keyed on a revision counter; a successful save closes the dialog and bumps the
 * counter, which reloads the list. The dialog keeps its form values in states keyed on the edited
 * row. Its save runs in an effect that starts when the saving flag turns true and clears the flag
 * again at the end. Kind numbers map to labels, and product kinds 2 and 4 sit under parents of
 * kinds 1 and 3.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException

// Customer, supplier and product definitions: grouped lists and the dialog that creates or edits one.

/** Kinds 1..4: type, sub-type (under a type), class and category. */
internal fun customerDefinitionKindName(kind: Int, supplier: Boolean): String = when (kind) {
    // Only kind 1 depends on the party; any number outside 1..4 falls back to the generic label.
    1 -> if (supplier) "Tedarikçi tipi" else "Müşteri tipi"
    2 -> "Alt tip"
    3 -> "Sınıf"
    4 -> "Kategori"
    else -> "Tanım"
}

/** Kinds 1..6; sub-category and model sit under a category and a brand. */
internal fun productDefinitionKindName(kind: Int): String = when (kind) {
    1 -> "Kategori"
    2 -> "Alt kategori"
    3 -> "Marka"
    4 -> "Model"
    5 -> "Renk"
    6 -> "Beden"
    else -> "Tanım"
}

/** The kind a product definition of [kind] must sit under, or null. */
private fun productDefinitionParentKind(kind: Int): Int? = when (kind) {
    // Sub-category (2) sits under category (1) and model (4) under brand (3). Every other kind
    // returns null, which gives the product dialog an empty parent list and a false parent flag.
    2 -> 1
    4 -> 3
    else -> null
}

@Composable
internal fun CustomerFilterHeader(filter: RecordListFilterState) = RecordListFilter(filter, "Tanım adı ara", recordStatusOptions)

@Composable
internal fun EmptyCustomerState() = Text("Arama ve filtreye uygun kayıt bulunamadı.", color = Muted)

@Composable
internal fun NoRecordsMessage(party: String) = Text("Kayıtlı $party tanımı yok.", color = Muted)

/**
 * Locale.ROOT makes the upper-casing the same on every device; for example, a lowercase i becomes
 * I, not the dotted capital.
 */
@Composable
internal fun KindHeader(kind: Int, supplier: Boolean) = SectionLabel(customerDefinitionKindName(kind, supplier).uppercase(Locale.ROOT))

@Composable
internal fun CustomerRowContent(row: JsonObject) {
    Column(Modifier.padding(14.dp)) {
        Text(row.text("name"), fontWeight = FontWeight.SemiBold)
        // listOfNotNull drops the parent part when the parent name is blank, and drops the Pasif
        // tag when the row is active. A missing isActive counts as active.
        Text(listOfNotNull("Sıra ${row.int("order")}", row.text("parentName").ifBlank { null }, if (row.bool("isActive", true)) null else "Pasif").joinToString(" · "), color = Muted)
    }
}

/** The body a definition save sends; an edit also carries the row's version. */
private fun definitionBody(existing: JsonObject?, fields: Map<String, Any?>): Map<String, Any?> =
    fields + ("rowVersion" to existing?.text("rowVersion").orEmpty())

@Composable
fun PartyDefinitionsScreen(supplier: Boolean, close: () -> Unit, create: Boolean = false, editId: Long? = null) {
    val party = if (supplier) "Tedarikçi" else "Müşteri"
    // Each party has its own edit permission; without it the create button is not added.
    val canEdit = (if (supplier) "Purchasing.SupplierDefinitions.Edit" else "Sales.CustomerDefinitions.Edit") in ApiProvider.currentPermissions
    val filter = rememberRecordListFilter(supplier)
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    // Starts in create mode when the caller asked for a new definition.
    var creating by remember { mutableStateOf(create) }
    // Each increment reruns the load effect below.
    var revision by remember { mutableStateOf(0) }
    LaunchedEffect(revision) {
        try {
            rows.value = (if (supplier) ApiProvider.api.supplierDefinitions() else ApiProvider.api.customerDefinitions()).data
            // A link to one definition's edit opens its form once the list has it.
            if (revision == 0 && editId != null) editing.value = rows.value.find { it.long("id") == editId }
            // Cleared only after a load succeeds, so a successful reload removes an earlier
            // failure banner.
            error.value = null
        } catch (cancel: CancellationException) {
            // Rethrown so a cancelled load ends instead of being reported as a failure.
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "$party tanımları yüklenemedi.")
        }
    }
    // Status and search must both match. The search is checked against the row's name and its kind
    // label.
    val visible = rows.value.filter { row ->
        recordStatusMatches(filter.selection, row.bool("isActive", true)) &&
            recordMatches(filter.query, row.text("name"), customerDefinitionKindName(row.int("kind"), supplier))
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("$party tanımları", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (canEdit) item { TextButton({ creating = true }) { Text("Yeni $party Tanımı") } }
            CustomerDefinitionRowList(visible, filter, error, rows, party, supplier, canEdit, editing)()
        }
    }
    // The dialog shows either for a new definition or for the row being edited.
    if (creating || editing.value != null) {
        val existing = editing.value
        // Clears both flags, so closing works the same way for a create and for an edit.
        val dismiss = { creating = false; editing.value = null }
        // Every form state is keyed on the edited row, so opening a different row starts from that
        // row's values instead of the last form's.
        val formError = remember(existing) { mutableStateOf<String?>(null) }
        // A stored kind outside 1..4 falls back to 1.
        val kind = remember(existing) { mutableStateOf(existing?.int("kind")?.takeIf { it in 1..4 } ?: 1) }
        // 0 stands for no parent.
        val parent = remember(existing) { mutableStateOf(existing?.long("parentId") ?: 0L) }
        val name = remember(existing) { mutableStateOf(existing?.text("name").orEmpty()) }
        // The order is held as text for the field and converted only when saving.
        val order = remember(existing) { mutableStateOf(existing?.int("order")?.toString() ?: "0") }
        val active = remember(existing) { mutableStateOf(existing?.bool("isActive", true) ?: true) }
        val saving = remember(existing) { mutableStateOf(false) }
        // One key per opened dialog: failed saves retried in the same dialog send the same key.
        // Reopening the dialog makes a new key, since this state leaves composition together with
        // the dialog.
        val writeKey = remember(existing) { UUID.randomUUID().toString() }
        // Type options come from all loaded kind-1 rows, not only the filtered ones, so a type
        // hidden by the search can still be picked.
        val types = rows.value.filter { it.int("kind") == 1 }.map { OptionItem(it.long("id"), it.text("name")) }
        // Keyed on the flag: setting saving to true starts the save. The reset to false in finally
        // restarts the effect, which then returns at once.
        LaunchedEffect(saving.value) {
            if (!saving.value) return@LaunchedEffect
            formError.value = null
            try {
                // parentId is sent only for a sub-type with a chosen parent and is null otherwise.
                // toInt throws on order text that is not a whole number, and the catch below turns
                // that into a form error.
                val body = definitionBody(existing, mapOf("kind" to kind.value, "parentId" to parent.value.takeIf { kind.value == 2 && it > 0 }, "name" to name.value.trim(), "order" to order.value.toInt(), "isActive" to active.value))
                // New rows use the create calls and edits use the update calls with the row's id;
                // the supplier flag chooses between the two endpoint sets.
                when {
                    existing == null && supplier -> ApiProvider.api.createSupplierDefinition(writeKey, body)
                    existing == null -> ApiProvider.api.createCustomerDefinition(writeKey, body)
                    supplier -> ApiProvider.api.updateSupplierDefinition(existing.long("id"), writeKey, body)
                    else -> ApiProvider.api.updateCustomerDefinition(existing.long("id"), writeKey, body)
                }
                // On success the dialog closes and the revision bump reloads the list.
                dismiss()
                revision++
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (failure: Exception) {
                // A failure keeps the dialog open with its fields, so the user can correct them
                // and save again.
                formError.value = userMessage(failure, "$party tanımı kaydedilemedi.")
            } finally {
                saving.value = false
            }
        }
        // Dismiss requests are ignored while a save runs, so the dialog stays until the request
        // ends.
        Dialog(onDismissRequest = { if (!saving.value) dismiss() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Card(Modifier.fillMaxWidth().padding(12.dp)) { CustomerDefinitionFormContent(existing, party, types, formError, supplier, kind, parent, name, order, active, saving)() }
        }
    }
}

@Composable
fun ProductDefinitionsScreen(close: () -> Unit, create: Boolean = false) {
    // All product definition kinds share one edit permission.
    val canEdit = "Inventory.ProductDefinitions.Edit" in ApiProvider.currentPermissions
    val filter = rememberRecordListFilter("product-definitions")
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    val creating = remember { mutableStateOf(create) }
    var revision by remember { mutableStateOf(0) }
    LaunchedEffect(revision) {
        try {
            rows.value = ApiProvider.api.productDefinitions().data
            error.value = null
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Ürün tanımları yüklenemedi.")
        }
    }
    val visible = rows.value.filter { row ->
        recordStatusMatches(filter.selection, row.bool("isActive", true)) &&
            recordMatches(filter.query, row.text("name"), productDefinitionKindName(row.int("kind")))
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("Ürün tanımları", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (canEdit) item { TextButton(ProductDefinitionCreateClick(creating)) { Text("Yeni Ürün Tanımı") } }
            item(content = ProductDefinitionFilterItem(filter))
            error.value?.let { message -> item { ErrorBanner(message) } }
            // When nothing is visible, the text tells an empty load apart from rows hidden by
            // search or status. No text is shown while an error banner is up.
            if (visible.isEmpty() && error.value == null) item { Text(if (rows.value.isEmpty()) "Kayıt bulunamadı." else "Arama ve filtreye uygun kayıt bulunamadı.", color = Muted) }
            (1..6).forEach { kind ->
                val group = visible.filter { it.int("kind") == kind }
                // Groups come out in kind order 1 to 6, each under its own header, and kinds with
                // no visible row are skipped. Rows whose kind is outside 1..6 are never listed.
                if (group.isNotEmpty()) {
                    item(content = ProductDefinitionKindHeader(kind))
                    // Keyed by id, so ids must be distinct across all the groups in this list.
                    items(group, key = { it.long("id") }) { row ->
                        Card(
                            Modifier.fillMaxWidth().then(if (canEdit) Modifier.clickable(onClick = ProductDefinitionEditClick(row, editing)) else Modifier),
                            shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Surface),
                        ) { CustomerRowContent(row) }
                    }
                }
            }
        }
    }
    if (creating.value || editing.value != null) {
        val existing = editing.value
        val dismiss = { creating.value = false; editing.value = null }
        val formError = remember(existing) { mutableStateOf<String?>(null) }
        // A stored kind outside 1..6 falls back to 1.
        val kind = remember(existing) { mutableStateOf(existing?.int("kind")?.takeIf { it in 1..6 } ?: 1) }
        val parent = remember(existing) { mutableStateOf(existing?.long("parentId") ?: 0L) }
        val name = remember(existing) { mutableStateOf(existing?.text("name").orEmpty()) }
        val active = remember(existing) { mutableStateOf(existing?.bool("isActive", true) ?: true) }
        val saving = remember(existing) { mutableStateOf(false) }
        val writeKey = remember(existing) { UUID.randomUUID().toString() }
        // Recomputed on every recomposition, so changing the kind in the form switches the parent
        // list at once. Kinds without a parent kind get an empty list, because no row's kind
        // equals null.
        val parentKind = productDefinitionParentKind(kind.value)
        val parents = rows.value.filter { it.int("kind") == parentKind }.map { OptionItem(it.long("id"), it.text("name")) }
        LaunchedEffect(saving.value) {
            if (!saving.value) return@LaunchedEffect
            formError.value = null
            try {
                // The parent id is sent only for a kind that has a parent kind and only when a
                // parent is chosen. Product definitions carry no order field.
                val body = definitionBody(existing, mapOf("kind" to kind.value, "parentId" to parent.value.takeIf { parentKind != null && it > 0 }, "name" to name.value.trim(), "isActive" to active.value))
                if (existing == null) ApiProvider.api.createProductDefinition(writeKey, body) else ApiProvider.api.updateProductDefinition(existing.long("id"), writeKey, body)
                dismiss()
                // Reloads the list after a successful save.
                revision++
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (failure: Exception) {
                formError.value = userMessage(failure, "Ürün tanımı kaydedilemedi.")
            } finally {
                saving.value = false
            }
        }
        // As in the party dialog, it cannot be dismissed while a save is running.
        Dialog(onDismissRequest = { if (!saving.value) dismiss() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The boolean tells the body whether the currently chosen kind takes a parent.
            Card(Modifier.fillMaxWidth().padding(12.dp)) { ProductDefinitionDialogBody(existing, parentKind != null, parents, formError, kind, parent, name, active, saving)() }
        }
    }
}
