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
import com.telmetix.design.validContactPhone
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import java.util.concurrent.CancellationException

private val ticketKinds = listOf(1L to "Tamir", 2L to "Kurulum", 3L to "Geri alım", 4L to "Bakım", 5L to "Yerinde kurulum")

// The planned local (Istanbul) time typed as "bugün 14:00", "yarın 09:30" or "2026-12-20 14:30", as the UTC instant
// the save takes; empty when none is read.
private fun plannedUtc(text: String): String = runCatching {
    val zone = ZoneId.of("Europe/Istanbul")
    val (day, time) = text.trim().split(' ', limit = 2).let { it[0] to LocalTime.parse(it[1].trim()) }
    val date = when (day.lowercase()) { "bugün" -> LocalDate.now(zone); "yarın" -> LocalDate.now(zone).plusDays(1); else -> LocalDate.parse(day) }
    ZonedDateTime.of(date, time, zone).toInstant().toString()
}.getOrDefault("")

// A new service ticket: customer, optional asset, kind, plan, device and the work asked for. The pickers
// and fields are the ticket form's own parts; this holds their state and sends the form.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceTicketCreateScreen(permissions: Set<String>, close: () -> Unit, customerId: Long = 0L, assetId: Long = 0L, kind: Int = 1) {
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val coroutine = rememberCoroutineScope()
    val choices = remember(identity, origin) { mutableStateOf<JsonObject?>(null) }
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
    // A new customer (its name, phone, address, type and price list are sent with the ticket) and a new device.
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
    val planEnabled = remember(identity, origin) { mutableStateOf(kind == 5) }
    val plannedLocal = remember(identity, origin) { mutableStateOf("") }
    val attempts = remember(identity, origin) { mutableIntStateOf(0) }
    val scrollField = remember(identity, origin) { mutableStateOf<String?>(null) }
    val operation = remember(identity, origin) { UUID.randomUUID().toString() }
    val problems = buildMap {
        if (createCustomer.value) {
            if (customerName.value.isBlank()) put("customerName", "Müşteri adını girin.")
            if (contactPhone.value.isBlank()) put("contactPhone", "Müşteri telefon numarasını girin.")
            else if (!validContactPhone(contactPhone.value)) put("contactPhone", "Geçerli bir telefon numarası girin.")
        } else if (customer.value == 0L) put("customer", "Müşteri seçin.")
        if (description.value.isBlank()) put("description", "Yapılacak işi girin.")
    }
    LaunchedEffect(identity, origin, query.value) {
        try {
            choices.value = ApiProvider.api.serviceTicketChoices(query = query.value.trim().ifEmpty { null })
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Müşteriler yüklenemedi.")
        }
    }
    LaunchedEffect(identity, origin, customer.value) {
        assets.value = if (customer.value == 0L) emptyList() else try {
            ApiProvider.api.customerServiceAssets(customer.value)
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Cihazlar yüklenemedi.")
            emptyList()
        }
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
            val customers = choices.value?.array("customers").orEmpty()
            if (!createCustomer.value) {
                item {
                    OutlinedTextField(query.value, remember { ServiceTicketQueryChange(query) }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Müşteri ara") }, singleLine = true)
                }
                item { ServiceTicketLimitNotice(customers)() }
            }
            item { ServiceTicketCreateRowContent(permissions, false, customers, createCustomer, customer, busy, asset, contactPhone, serviceAddress, serialNumber, customerName, query)() }
            if (createCustomer.value) {
                item {
                    OutlinedTextField(customerName.value, { customerName.value = it }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text(requiredLabel("Müşteri adı")) })
                }
                item { CustomerTypePicker(false, choices, customerType, busy)() }
                item { ServiceChoiceSection(false, choices, priceList, busy) }
            }
            item { if (createCustomer.value) PhoneFieldContent(contactPhone, busy, attempts)() else ContactPhoneFieldContent(false, createCustomer, contactPhone, busy) }
            item {
                OutlinedTextField(serviceAddress.value, serviceAddressChangeHandler(serviceAddress), Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Servis adresi") })
            }
            item { ServiceTicketAssetPicker(assets.value, asset, busy, createCustomer, createAsset).invoke() }
            item {
                val setKind = remember { ServiceTicketKindSetter(busy, selectedKind, asset, planEnabled) }
                ServiceChoicePicker(requiredLabel("İş türü"), ticketKinds, selectedKind.value.toLong(), !busy.value) { setKind(it.toInt()) }
            }
            item { ToggleRow("Servisi planla", planEnabled.value, remember { ServiceTicketPlanSetter(busy, planEnabled) }) }
            if (planEnabled.value) {
                item { PlannedLocalFieldContent(false, plannedLocal, busy) }
                item { ServiceChoicePickerContent(choices, personnel, busy) }
            }
            item { ToggleRow("Yeni cihaz oluştur", createAsset.value, remember { ToggleCreateAsset(createAsset, asset) }) }
            if (createAsset.value) {
                item { ServiceTicketDeviceNameField(false, deviceName, busy).invoke() }
                item {
                    OutlinedTextField(deviceBrand.value, remember { ServiceTicketDeviceBrandSetter(deviceBrand) }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Marka") })
                }
                item {
                    OutlinedTextField(deviceModel.value, remember { ServiceTicketDeviceModelSetter(deviceModel) }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Model") })
                }
            }
            item {
                OutlinedTextField(serialNumber.value, serialNumberChangeHandler(serialNumber), Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Seri numarası") })
            }
            item { DescriptionFieldContent(false, description, busy) }
            item {
                KobiButton(
                    onClick = ServiceTicketSaveAction(
                        problems, if (planEnabled.value) plannedUtc(plannedLocal.value) else "", operation, coroutine, attempts, scrollField, error, busy, createCustomer, customerName, contactPhone, serviceAddress,
                        customerType, priceList, createAsset, deviceName, deviceBrand, deviceModel, personnel, planEnabled.value, customer, asset, selectedKind,
                        description, serialNumber, close,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && problems.isEmpty(),
                ) { Text("Fişi oluştur") }
            }
        }
    }
}
