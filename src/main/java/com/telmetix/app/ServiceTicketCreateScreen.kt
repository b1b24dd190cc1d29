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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import java.util.UUID
import java.util.concurrent.CancellationException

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
    val selectedKind = remember(identity, origin) { mutableStateOf(kind) }
    val deviceName = remember(identity, origin) { mutableStateOf("") }
    val deviceBrand = remember(identity, origin) { mutableStateOf("") }
    val deviceModel = remember(identity, origin) { mutableStateOf("") }
    val description = remember(identity, origin) { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    // A new customer (its name, phone and address are sent with the ticket) and a new device (by the name typed).
    val createCustomer = remember(identity, origin) { mutableStateOf(false) }
    val customerName = remember(identity, origin) { mutableStateOf("") }
    val query = remember(identity, origin) { mutableStateOf("") }
    val contactPhone = remember(identity, origin) { mutableStateOf("") }
    val serviceAddress = remember(identity, origin) { mutableStateOf("") }
    val serialNumber = remember(identity, origin) { mutableStateOf("") }
    val customerType = remember(identity, origin) { mutableStateOf(0L) }
    val priceList = remember(identity, origin) { mutableStateOf(0L) }
    val createAsset = remember(identity, origin) { mutableStateOf(false) }
    val personnel = remember(identity, origin) { mutableStateOf(0L) }
    val attempts = remember(identity, origin) { mutableIntStateOf(0) }
    val scrollField = remember(identity, origin) { mutableStateOf<String?>(null) }
    val operation = remember(identity, origin) { UUID.randomUUID().toString() }
    val problems = buildMap {
        if (createCustomer.value) {
            if (customerName.value.isBlank()) put("customerName", "Müşteri adını girin.")
            if (contactPhone.value.isBlank()) put("contactPhone", "Müşteri telefon numarasını girin.")
        } else if (customer.value == 0L) put("customer", "Müşteri seçin.")
        if (description.value.isBlank()) put("description", "Yapılacak işi girin.")
    }
    LaunchedEffect(deviceName.value) { createAsset.value = deviceName.value.isNotBlank() }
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
            item { ServiceTicketCreateRowContent(permissions, false, customers.value, createCustomer, customer, busy, asset, contactPhone, serviceAddress, serialNumber, customerName, query)() }
            if (createCustomer.value) item {
                OutlinedTextField(customerName.value, { customerName.value = it }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text(requiredLabel("Müşteri adı")) })
            }
            item { if (createCustomer.value) PhoneFieldContent(contactPhone, busy, attempts)() else ContactPhoneFieldContent(false, createCustomer, contactPhone, busy) }
            item { ServiceTicketAssetPicker(assets.value, asset, busy, createCustomer, createAsset).invoke() }
            item { ServiceChoicePicker(requiredLabel("İş türü"), ticketKinds, selectedKind.value.toLong(), !busy.value) { selectedKind.value = it.toInt() } }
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
                    onClick = ServiceTicketSaveAction(
                        problems, "", operation, coroutine, attempts, scrollField, error, busy, createCustomer, customerName, contactPhone, serviceAddress,
                        customerType, priceList, createAsset, deviceName, deviceBrand, deviceModel, personnel, false, customer, asset, selectedKind,
                        description, serialNumber, close,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && problems.isEmpty(),
                ) { Text("Fişi oluştur") }
            }
        }
    }
}
