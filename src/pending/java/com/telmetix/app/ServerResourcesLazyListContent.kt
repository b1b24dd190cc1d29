/*
 * Builds the rows of a lazy list from shared mutable states: an error or a spinner while server
 * data is absent, a server summary with its disks sorted by name, a menu bar, then a SQL summary
 * with one card per database. The menu writes into the same states. Opening it launches tenant
 * loading, and picking a tenant stores its id and launches the SQL load whose result drives the
 * database rows.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.longValue
import com.telmetix.app.data.sRows
import com.telmetix.app.data.str
import kotlinx.coroutines.launch

// Content of the server resources LazyColumn: server status and disks, tenant menu, then SQL databases.
internal fun LazyListScope.serverResourcesContent(
    serverError: MutableState<String?>,
    server: MutableState<JsonObject?>,
    context: Context,
    menuOpen: MutableState<Boolean>,
    tenants: MutableState<List<JsonObject>>,
    selectedTenantId: MutableState<Long>,
    sqlError: MutableState<String?>,
    sqlResult: MutableState<JsonObject?>
) {
    serverError.value?.let { error ->
        item { Text(error, color = MaterialTheme.colorScheme.error) }
    }
    // The spinner shows only while neither data nor an error has arrived, so a set error replaces
    // it.
    if (server.value == null && serverError.value == null) {
        item { CircularProgressIndicator() }
    }
    server.value?.let { serverInfo ->
        item { ServerSummary(serverInfo, context) }
        // The disks are sorted by their "name" text before display, so their order does not depend
        // on the order in the response.
        items(sRows(serverInfo, "disks").sortedBy { it.text("name") }) { disk ->
            DiskCard(disk, context)
        }
    }
    // The menu row is added whether or not server data or an error is present.
    item { ServerMenuItem(menuOpen, tenants, selectedTenantId, sqlError, sqlResult) }
    sqlResult.value?.let { sql ->
        item { SqlSummary(sql) }
        items(sRows(sql, "databases")) { database ->
            DatabaseItem(database, sql, context)
        }
    }
}

@Composable
private fun ServerMenuItem(
    menuOpen: MutableState<Boolean>,
    tenants: MutableState<List<JsonObject>>,
    selectedTenantId: MutableState<Long>,
    sqlError: MutableState<String?>,
    sqlResult: MutableState<JsonObject?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Reading the tenant list here, during composition, makes the dropdown rebuild when loading
    // replaces it.
    val tenantsList = tenants.value
    ServerResourcesMenuBar {
        Box {
            // The flag is toggled first and then checked, so tenants reload on every opening and
            // never on closing.
            TextButton(
                onClick = {menuOpen.value=!menuOpen.value; if (menuOpen.value) scope.launch { loadTenants(context,tenants,selectedTenantId,sqlError,scope) }},
                shape=RoundedCornerShape(0.dp), modifier=Modifier.background(Brush.horizontalGradient(listOf(Blue100,Slate200)), RoundedCornerShape(0.dp))
            ){Text("≡", color=Blue900, fontWeight=FontWeight.Bold)}
            DropdownMenu(expanded=menuOpen.value, onDismissRequest={menuOpen.value=false}, modifier=Modifier.widthIn(min=240.dp).heightIn(max=360.dp)) {
                // Choosing a tenant closes the menu, stores its id, then starts the SQL load with
                // that stored id.
                tenantsList.forEach { tenant ->
                    DropdownMenuItem(onClick={menuOpen.value=false; selectedTenantId.value=tenant.longValue("tenant_id"); scope.launch { loadSqlResult(context,selectedTenantId.value,sqlError,sqlResult) }}, text={Text(tenant.text("tenant_name")+".mc2-logs")})
                }
            }
        }
    }
}

@Composable
private fun DatabaseItem(
    database: JsonObject,
    sqlResult: JsonObject,
    context: Context
) {
    val dbName = database.text("name")
    // Per-database info sits in the SQL result under a derived key; a database named "logs" is
    // looked up as "_database_logs".
    val info = info(sqlResult, "_database_"+dbName)
    // The owner shown in the title comes from the database's own "tenant_id", not from the tenant
    // picked in the menu.
    TableCard("↳ خاسلاح حاجف بانك - "+tenantOwner(context,database.text("tenant_id")), dbName, info, 3)
}
