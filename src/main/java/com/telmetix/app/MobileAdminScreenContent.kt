package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.telmetix.app.data.AdminDetail
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.AdminList
import com.telmetix.app.data.AdminPick

/*
 * The list, detail and form bodies MobileAdminScreen fills its LazyColumn with, built from the
 * pieces its fragments name (field, pick, row, info and invite items, the branch-trade entries).
 */

/** The edit form: server-defined fields, then the pick groups, then Kaydet. */
internal fun LazyListScope.adminForm(
    area: AdminArea,
    form: AdminForm,
    values: Map<String, String>,
    picks: Map<String, List<String>>,
    enabled: Boolean,
    creating: () -> Boolean,
    change: (String, String) -> Unit,
    pick: (AdminPick) -> Unit,
    save: (String, String, JsonObject) -> Unit,
) {
    // The role field is left out for user types that have a fixed role.
    val fixedRole = form.fixedRoleTypes.orEmpty().contains(values["userType"])
    val fields = form.fields.filterNot { fixedRole && it.key == "roleId" }
    items(fields, key = { it.key }) { field ->
        // District choices follow the selected city.
        val shown = if (field.key == "district") field.copy(choices = form.districts?.get(values["city"]).orEmpty()) else field
        val value = values[field.key] ?: field.value
        when {
            shown.kind == "toggle" -> Row { Text(shown.label, Modifier.weight(1f)); Switch(value == "true", { change(shown.key, it.toString()) }, enabled = enabled) }
            shown.choices != null -> {
                var open by remember { mutableStateOf(false) }
                Box {
                    OutlinedButton({ open = true }, Modifier.fillMaxWidth(), enabled && (shown.key != "district" || !values["city"].isNullOrBlank())) {
                        Text("${shown.label} · ${shown.choices.firstOrNull { it.value == value }?.label ?: value}")
                    }
                    DropdownMenu(open, { open = false }) { shown.choices.forEach { choice -> DropdownMenuItem({ Text(choice.label) }, { change(shown.key, choice.value); open = false }) } }
                }
            }
            else -> OutlinedTextField(value, { change(shown.key, it) }, Modifier.fillMaxWidth(), enabled = enabled, singleLine = shown.kind != "multiline", label = { Text(shown.label) })
        }
        shown.help?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
    items(form.picks, key = { it.key }) { group ->
        Text(group.label, style = MaterialTheme.typography.titleMedium)
        group.help?.let { Text(it) }
        OutlinedButton({ pick(group) }, enabled = enabled) { Text("Seçilenler (${picks[group.key].orEmpty().size})") }
    }
    item {
        TextButton({
            val base = "api/v1/admin/${area.key}"
            save(if (creating()) base else "$base/${form.fixed.get("id")?.asLong}", form.token, adminInput(area, form, fields, values, picks, fixedRole))
        }, enabled = enabled) { Text("Kaydet") }
    }
}

/**
 * The body a save sends: each visible field's value (toggles as true/false, numeric choices as
 * numbers), then the form's fixed values, blank optional fields as null so the server clears them,
 * roleId 0 for a fixed role, and every pick group as an array (numbers where the group is numeric).
 */
internal fun adminInput(area: AdminArea, form: AdminForm, fields: List<com.telmetix.app.data.CommercialField>, values: Map<String, String>, picks: Map<String, List<String>>, fixedRole: Boolean) = JsonObject().apply {
    fields.forEach { field ->
        val text = (values[field.key] ?: field.value).trim()
        when {
            field.kind == "toggle" -> addProperty(field.key, text == "true")
            field.kind in setOf("choice", "integer") && text.toLongOrNull() != null -> addProperty(field.key, text.toLong())
            else -> addProperty(field.key, text)
        }
    }
    form.fixed.entrySet().forEach { (key, value) -> add(key, value) }
    val clearable = when (area) {
        AdminArea.Branches -> listOf("address", "city", "district", "postalCode", "bankIban", "bankAccountHolderName", "instagramAccount", "facebookAccount", "whatsAppNumber")
        AdminArea.Users -> listOf("phone")
        AdminArea.Roles -> emptyList()
    }
    clearable.filter { values[it].isNullOrBlank() }.forEach { add(it, JsonNull.INSTANCE) }
    if (fixedRole) addProperty("roleId", 0)
    form.picks.forEach { group ->
        add(group.key, JsonArray().also { array ->
            val chosen = picks[group.key].orEmpty()
            if (group.numeric) chosen.mapNotNull(String::toLongOrNull).forEach(array::add) else chosen.forEach(array::add)
        })
    }
}

/** A record's detail: its info lines, the invitation for users, and the branch-trade entries. */
@Suppress("UNUSED_PARAMETER")
internal fun LazyListScope.adminDetail(
    area: AdminArea,
    detail: AdminDetail,
    enabled: Boolean,
    write: (String, String, JsonObject) -> Unit,
    invite: () -> Unit,
    tradeAccess: JsonObject?,
    openTrade: (BranchTradeRoute) -> Unit,
    refresh: () -> Unit,
) {
    items(detail.info) { info -> ListItem(headlineContent = { Text(info.label) }, supportingContent = { Text(info.value) }) }
    if (detail.canInvite) item { OutlinedButton(invite, enabled = enabled) { Text("Davet gönder") } }
    // Each entry needs the access object and its own flag.
    if (area == AdminArea.Branches && tradeAccess != null) {
        if (tradeAccess.branchFlag("canView")) item {
            Row {
                TextButton({ openTrade(BranchTradeRoute.Trades) }, enabled = enabled) { Text("Şube ticareti") }
                TextButton({ openTrade(BranchTradeRoute.Order(false)) }, enabled = enabled) { Text("Şubeye sipariş") }
            }
        }
        if (tradeAccess.branchFlag("canReview")) item {
            TextButton({ openTrade(BranchTradeRoute.Approvals) }, enabled = enabled) { Text("Onay bekleyen şube işlemleri") }
        }
    }
    item { TextButton(refresh, enabled = enabled) { Text("Yenile") } }
}

/** The list: search, create (where the list allows it), the rows, or an empty note. */
internal fun LazyListScope.adminList(
    area: AdminArea,
    list: AdminList?,
    query: String,
    onError: (String) -> Unit,
    search: (String) -> Unit,
    open: (Long) -> Unit,
    create: () -> Unit,
) {
    item { OutlinedTextField(query, search, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Ara") }) }
    if (list?.canCreate == true) item { TextButton(create) { Text("${area.record} oluştur") } }
    val rows = list?.rows.orEmpty()
    if (list != null && rows.isEmpty()) item { Text("Kayıt bulunamadı.") }
    items(rows, key = { it.id }) { row ->
        ListItem(headlineContent = { Text(row.title) }, supportingContent = { Text(row.subtitle) }, modifier = Modifier.clickable { open(row.id) })
    }
}
