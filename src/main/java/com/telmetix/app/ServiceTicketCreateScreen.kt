package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

private val ticketKinds = listOf(1L to "Tamir", 2L to "Kurulum", 3L to "Geri alım", 4L to "Bakım", 5L to "Yerinde kurulum")

// A new service ticket: customer, optional asset, kind, device and the work asked for. The pickers
// and fields are the ticket form's own parts; this holds their state and sends the form.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceTicketCreateScreen(permissions: Set<String>, close: () -> Unit, customerId: Long = 0L, assetId: Long = 0L, kind: Int = 1) {
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val coroutine = rememberCoroutineScope()
    val customers = remember(identity, origin) { mutableStateOf(emptyList<JsonObject>()) }
    val assets = remember(identity, origin) { mutableStateOf(emptyList<JsonObject>()) }
    val customer = remember(identity, origin) { mutableStateOf(customerId) }
    val asset = remember(identity, origin) { mutableStateOf(assetId) }
    val selectedKind = remember(identity, origin) { mutableStateOf(kind.toLong()) }
    val deviceName = remember(identity, origin) { mutableStateOf("") }
    val description = remember(identity, origin) { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val noCreation = remember { mutableStateOf(false) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    LaunchedEffect(identity, origin) {
        try {
            customers.value = ApiProvider.api.serviceTicketChoices(compact = true).array("customers")
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Müşteriler yüklenemedi.")
        }
    }
    LaunchedEffect(identity, origin, customer.value) {
        assets.value = if (customer.value == 0L) emptyList() else runCatching { ApiProvider.api.customerServiceAssets(customer.value) }.getOrDefault(emptyList())
    }
    BackHandler { if (!busy.value) close() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Yeni servis fişi") },
            navigationIcon = { IconButton(onClick = { if (!busy.value) close() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri dön") } },
        )
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (busy.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            error.value?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
            item {
                ServiceChoicePicker(requiredLabel("Müşteri"), customers.value.map { it.long("id") to it.text("label") }, customer.value, !busy.value) {
                    customer.value = it
                    asset.value = 0L
                }
            }
            item { ServiceTicketAssetPicker(assets.value, asset, busy, noCreation, noCreation).invoke() }
            item { ServiceChoicePicker(requiredLabel("İş türü"), ticketKinds, selectedKind.value, !busy.value) { selectedKind.value = it } }
            item { ServiceTicketDeviceNameField(false, deviceName, busy).invoke() }
            item {
                OutlinedTextField(
                    description.value,
                    { description.value = it.take(2000) },
                    Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                    label = { Text(requiredLabel("Yapılacak iş")) },
                    minLines = 3,
                )
            }
            item {
                KobiButton(
                    onClick = {
                        busy.value = true
                        error.value = null
                        val body = mapOf(
                            "customerId" to customer.value,
                            "customerAssetId" to asset.value.takeIf { it != 0L },
                            "kind" to selectedKind.value.toInt(),
                            "deviceName" to deviceName.value.trim().ifBlank { null },
                            "description" to description.value.trim(),
                            "customerName" to customers.value.firstOrNull { it.long("id") == customer.value }?.text("label"),
                        )
                        coroutine.launch { createServiceTicketAction(body, close, error, busy) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && customer.value != 0L && description.value.isNotBlank(),
                ) { Text("Fişi oluştur") }
            }
        }
    }
}
