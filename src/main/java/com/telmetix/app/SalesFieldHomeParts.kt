/*
 * Glue that puts the sales field's panels on Home: the field-day panel (FieldDayPanel), the records
 * waiting on the device (BusinessSyncStatus: the service evidence to review) and the
 * prompt for loads put onto the rep's vehicle (SalesVehicleLoadsContent, SalesVehicleLoadsState),
 * which waits while the field-day panel shows a dialog or runs a job, and the rep's route with its
 * customer visits (SalesFieldOverview).
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.sId
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.launch

@Composable
fun SalesFieldHomePanels(permissions: Set<String>) {
    val canPrompt = remember { mutableStateOf(true) }
    Column(Modifier.padding(horizontal = 16.dp)) {
        FieldDayPanel(permissions, onModalVisibilityChanged = { modal -> canPrompt.value = !modal })
        // The last download of the day's field data ("Veri alma: ..." or "Veri alınmadı").
        val revision by FieldDayStore.revision.collectAsState()
        val downloaded by produceState("", revision, permissions) { value = homeDownloadDate(ApiProvider.currentScope, ApiProvider.baseURL, permissions) }
        Text(downloaded, style = MaterialTheme.typography.bodySmall)
        BusinessSyncStatus(compact = true, initiallyExpanded = false)
        SalesVehicleLoadsPrompt(permissions, canPrompt)
        SalesFieldOverview(permissions)
    }
}

/** The rep takes the loads put onto the vehicle, with or without the password. */
@Composable
fun SalesVehicleLoadsPrompt(permissions: Set<String>, canPrompt: State<Boolean>) {
    val scope = ApiProvider.currentScope ?: return
    if (!MobileWorkspacePolicy.isSales(ApiProvider.currentUserType) || !permissions.contains("Sales.Field.ManageOwn")) return
    val base = ApiProvider.baseURL
    val state = remember(scope, base) { SalesVehicleLoadsState() }
    val password = remember(scope, base) { mutableStateOf("") }
    val error = remember(scope, base) { mutableStateOf<String?>(null) }
    val notice = remember(scope, base) { mutableStateOf<String?>(null) }
    val coroutine = rememberCoroutineScope()
    // The loads are checked at start and every 15 seconds while the rep may be prompted.
    LaunchedEffect(scope, base) { pollVehicleLoads(state, base, scope, canPrompt) }
    KobiTextButton(onClick = { coroutine.launch { notice.value = state.check(base, scope, manual = true) } }, enabled = !state.checking) { Text("Araç yüklemeleri") }
    notice.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    val loads = state.loads ?: return
    val transfer = loads.firstOrNull()
    AppAlertDialog(
        onDismissRequest = { if (transfer == null) state.loads = null },
        confirmButton = { if (transfer == null) KobiTextButton(onClick = { state.loads = null }) { Text("Kapat") } },
        title = { Text("Araç yüklemesi") },
        text = {
            SalesVehicleLoadsContent(transfer, state, password, error, transfer?.sId("id"), base, scope, coroutine, { message ->
                state.loads = null; password.value = ""; error.value = null; notice.value = message
            }, loads)
        },
    )
}
