package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import com.telmetix.app.data.ProvinceOption
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiContactPhoneField
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import com.telmetix.design.validContactPhone
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// Customer and supplier records, their forms, and the small pieces their lists and records share.

@Composable
internal fun MiniMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Card(modifier) {
        Column(Modifier.padding(10.dp)) {
            Text(label, style = MaterialTheme.typography.labelSmall)
            Text(value, fontWeight = FontWeight.Bold)
        }
    }
}

/** Call, write or find the party; a button shows only for a value that is filled in. */
@Composable
internal fun ContactActions(context: Context, phone: String, email: String, address: String) {
    fun open(intent: Intent) = runCatching { context.startActivity(intent) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (phone.isNotBlank()) KobiOutlinedButton({ open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()))) }) { Text("Ara") }
        if (email.isNotBlank()) KobiOutlinedButton({ open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()))) }) { Text("E-posta") }
        if (address.isNotBlank()) KobiOutlinedButton({ open(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.trim())))) }) { Text("Harita") }
    }
}

/** Opens a supplier's purchase invoice. */
internal class SupplierDocumentClick13(private val openDocument: (String, String) -> Unit, private val row: JsonObject) : () -> Unit {
    override fun invoke() = openDocument("alis-faturalari", row.text("id"))
}

/** Opens a supplier's purchase return. */
internal class SupplierDocumentClick17(private val openDocument: (String, String) -> Unit, private val row: JsonObject) : () -> Unit {
    override fun invoke() = openDocument("alis-iadeleri", row.text("id"))
}

@Composable
internal fun RetryError(message: String, retry: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ErrorBanner(message)
        KobiTextButton(retry) { Text("Tekrar dene") }
    }
}

@Composable
internal fun ShortcutCard(title: String, subtitle: String?, trailing: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                if (!subtitle.isNullOrBlank()) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Muted)
            }
            Text(trailing, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun BalancePartyCreate(customer: Boolean, close: () -> Unit, created: (Long) -> Unit) {
    if (customer) CustomerForm(null, close, created) else SupplierForm(null, close, created)
}

/** The fields both party forms send; the customer form adds its own on top. */
private class PartyFields(source: JsonObject?, nextCode: String, private val customer: Boolean) {
    var code by mutableStateOf(source?.text("code") ?: nextCode)
    var name by mutableStateOf(source?.text("name").orEmpty())
    var typeId by mutableStateOf(source?.long("typeId") ?: 0L)
    var categoryId by mutableStateOf(source?.long("categoryId") ?: 0L)
    var phone by mutableStateOf(source?.text("phone").orEmpty())
    var email by mutableStateOf(source?.text("email").orEmpty())
    var address by mutableStateOf(source?.text("address").orEmpty())
    var taxId by mutableStateOf(source?.text("taxOrIdentityNumber").orEmpty())
    var taxOffice by mutableStateOf(source?.text("taxOffice").orEmpty())
    var priceListId by mutableStateOf(source?.long("priceListId") ?: 0L)
    var isActive by mutableStateOf(source?.bool("isActive", true) ?: true)
    val rowVersion = source?.text("rowVersion").orEmpty()
    // The first commit's form states: each starts at its field's default, an edit at the record's value.
    val firstName = (if (customer) CustomerFormFirstNameState() else SupplierFormFirstNameState()).from(source?.nullableText("firstName"))
    val lastName = (if (customer) CustomerFormLastNameState() else SupplierFormLastNameState()).from(source?.nullableText("lastName"))
    val subTypeId = (if (customer) CustomerFormSubTypeIdState() else SupplierFormSubTypeIdState()).from(source?.longOrNull("subTypeId"))
    val classId = (if (customer) CustomerFormClassIdState() else SupplierFormClassIdState()).from(source?.longOrNull("classId"))
    val limitMode = (if (customer) CustomerFormLimitModeState() else SupplierFormLimitModeState()).from(source?.longOrNull("creditLimitMode")?.toInt())
    val limitAmount = (if (customer) CustomerFormLimitAmountState() else SupplierFormLimitAmountState()).from(source?.doubleOrNull("creditLimitTry"))
    val paymentMode = (if (customer) CustomerFormPaymentModeState() else SupplierFormPaymentModeState()).from(source?.longOrNull("paymentMode")?.toInt())
    val paymentTermDays = (if (customer) CustomerFormPaymentTermDaysState() else SupplierFormPaymentTermDaysState()).from(source?.longOrNull("paymentTermDays")?.toInt())
    val city = CustomerFormCityState().from(source?.nullableText("city"))
    val district = CustomerFormDistrictState().from(source?.nullableText("district"))
    val classicTier = CustomerFormClassicTierState().from(source?.longOrNull("classicTier")?.toInt())
    val salesChannel = CustomerFormSalesChannelState().from(source?.longOrNull("salesChannel")?.toInt())
    val tapdkNumber = CustomerFormTapdkNumberState().from(source?.nullableText("tabdkLicenseNumber"))
    val tapdkExpiry = CustomerFormTapdkExpiryState().from(source?.nullableText("tabdkLicenseValidUntil"))
    val tapdkLookup = CustomerFormTapdkLookupState()

    fun body(): Map<String, Any?> = mapOf(
        "code" to code.trim(), "name" to name.trim(), "typeId" to typeId.takeIf { it > 0 },
        "categoryId" to categoryId.takeIf { it > 0 }, "phone" to phone.trim(), "email" to email.trim(),
        "address" to address.trim(), "taxOrIdentityNumber" to taxId.trim(), "taxOffice" to taxOffice.trim(),
        "priceListId" to priceListId.takeIf { it > 0 }, "isActive" to isActive, "rowVersion" to rowVersion,
        "firstName" to firstName.value.trim(), "lastName" to lastName.value.trim(), "subTypeId" to subTypeId.value,
        "classId" to classId.value, "creditLimitMode" to limitMode.value, "creditLimitTry" to limitAmount.value,
        "paymentMode" to paymentMode.value, "paymentTermDays" to paymentTermDays.value,
    ) + if (!customer) emptyMap() else mapOf(
        "city" to city.value.trim(), "district" to district.value.trim(), "classicTier" to classicTier.value,
        "salesChannel" to salesChannel.value, "tabdkLicenseNumber" to tapdkNumber.value.trim(), "tabdkLicenseValidUntil" to tapdkExpiry.value,
    )
}

/** The record's value where it has one; the state keeps its default otherwise. */
private fun <T> MutableState<T>.from(value: T?) = apply { if (value != null) this.value = value }

@Composable
fun CustomerForm(id: Long?, close: () -> Unit, saved: (Long) -> Unit) =
    PartyForm(true, id, close, saved)

@Composable
fun SupplierForm(id: Long?, close: () -> Unit, saved: (Long) -> Unit) =
    PartyForm(false, id, close, saved)

@Composable
private fun PartyForm(customer: Boolean, id: Long?, close: () -> Unit, saved: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    var fields by remember(id) { mutableStateOf<PartyFields?>(null) }
    var types by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var categories by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var priceLists by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var subTypes by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var classes by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var tapdkRequired by remember(id) { mutableStateOf(false) }
    var provinces by remember(id) { mutableStateOf<List<ProvinceOption>>(emptyList()) }
    val error = remember(id) { if (customer) CustomerFormErrorState() else SupplierFormErrorState() }
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    var saving by remember(id) { mutableStateOf(false) }
    var attempts by remember(id) { mutableStateOf(0) }
    // One key per form, so a retried save after a lost answer is not applied twice.
    val writeKey = remember(id) { UUID.randomUUID().toString() }
    val party = if (customer) "Müşteri" else "Tedarikçi"
    LaunchedEffect(id) {
        try {
            val source = id?.let { if (customer) ApiProvider.api.customer(it) else ApiProvider.api.supplier(it) }
            if (customer) {
                val options = ApiProvider.api.customerOptions()
                types = options.data.types; categories = options.data.categories
                subTypes = options.data.subTypes; classes = options.data.classes; tapdkRequired = options.data.tabdkLicenseRequired
                priceLists = options.data.priceLists.map { OptionItem(it.id, it.name) }
                provinces = ApiProvider.api.locationCatalog().provinces
                fields = PartyFields(source, options.nextCode, true)
            } else {
                val options = ApiProvider.api.supplierOptions()
                types = options.data.types; categories = options.data.categories
                subTypes = options.data.subTypes; classes = options.data.classes
                fields = PartyFields(source, options.nextCode, false)
            }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "$party formu yüklenemedi.")
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(if (id == null) "Yeni $party" else "$party Düzenle", close) }) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            error.value?.let { ErrorBanner(it) }
            val form = fields ?: return@Column
            val missing = buildMap {
                if (form.name.isBlank()) put("name", "Firma Ünvanı gerekli.")
                if (form.code.isBlank()) put("code", "Kod gerekli.")
                if (types.isNotEmpty() && form.typeId <= 0) put("typeId", "Tip seçin.")
                if (form.phone.isNotBlank() && !validContactPhone(form.phone)) put("phone", "Geçerli bir telefon numarası girin.")
            }
            OutlinedTextField(form.code, { form.code = it }, Modifier.fillMaxWidth(), label = { Text("Kod") }, singleLine = true, enabled = id == null, isError = attempts > 0 && "code" in missing)
            OutlinedTextField(form.name, { form.name = it }, Modifier.fillMaxWidth(), label = { Text("Firma Ünvanı") }, singleLine = true, isError = attempts > 0 && "name" in missing)
            OutlinedTextField(form.firstName.value, remember(form) { if (customer) CustomerForm_10_1_1_1(form.firstName) else SupplierFormFirstNameSetter(form.firstName) }, Modifier.fillMaxWidth(), label = { Text("Yetkili adı") }, singleLine = true)
            OutlinedTextField(form.lastName.value, remember(form) { if (customer) CustomerForm_10_1_2_1(form.lastName) else SupplierFormLastNameSetter(form.lastName) }, Modifier.fillMaxWidth(), label = { Text("Yetkili soyadı") }, singleLine = true)
            if (types.isNotEmpty()) OptionPicker("Tip *", types, form.typeId) { form.typeId = it }
            if (subTypes.isNotEmpty()) OptionPicker("Alt tip", subTypes, form.subTypeId.value ?: 0L) { form.subTypeId.value = it }
            if (classes.isNotEmpty()) OptionPicker("Sınıf", classes, form.classId.value ?: 0L) { form.classId.value = it }
            if (categories.isNotEmpty()) OptionPicker("Kategori", categories, form.categoryId) { form.categoryId = it }
            if (priceLists.isNotEmpty()) OptionPicker("Fiyat listesi", priceLists, form.priceListId) { form.priceListId = it }
            if (customer) {
                SimplePicker("Klasik fiyat seviyesi", listOf(1 to "Alış", 2 to "Toptan", 3 to "Perakende", 4 to "Market"), form.classicTier.value) { form.classicTier.value = it }
                SimplePicker("Satış kanalı", listOf(1 to "Doğrudan satış", 2 to "Web sipariş", 3 to "Market"), form.salesChannel.value) { form.salesChannel.value = it }
            }
            SimplePicker("Ödeme şekli", listOf(1 to "Peşin", 2 to "Açık hesap"), form.paymentMode.value) { form.paymentMode.value = it }
            OutlinedTextField(form.paymentTermDays.value.takeIf { it > 0 }?.toString().orEmpty(), { form.paymentTermDays.value = it.filter(Char::isDigit).take(4).toIntOrNull() ?: 0 }, Modifier.fillMaxWidth(), label = { Text("Vade (gün)") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            SimplePicker("Limit", listOf(1 to "Limitsiz", 2 to "Limitli", 3 to "Blokeli"), form.limitMode.value) { form.limitMode.value = it }
            if (form.limitMode.value == 2) {
                var limitText by remember(form) { mutableStateOf(form.limitAmount.value?.let { java.math.BigDecimal.valueOf(it).stripTrailingZeros().toPlainString() }.orEmpty()) }
                OutlinedTextField(limitText, { limitText = it; form.limitAmount.value = decimalOrNull(it) }, Modifier.fillMaxWidth(), label = { Text("Limit tutarı") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            }
            KobiContactPhoneField("Telefon", form.phone, { form.phone = it })
            OutlinedTextField(form.email, { form.email = it }, Modifier.fillMaxWidth(), label = { Text("E-posta") }, singleLine = true)
            OutlinedTextField(form.address, { form.address = it }, Modifier.fillMaxWidth(), label = { Text("Adres") }, minLines = 2)
            if (customer) {
                // The city from the location catalog's provinces, the district from the chosen province's.
                StringPicker("İl", provinces.map { it.name }, form.city.value, remember(form) { SetCityAndClearDistrict(form.city, form.district) })
                StringPicker("İlçe", provinces.firstOrNull { it.name == form.city.value }?.districts.orEmpty(), form.district.value, remember(form) { SetDistrict(form.district) })
            }
            OutlinedTextField(form.taxId, { form.taxId = it }, Modifier.fillMaxWidth(), label = { Text("Vergi / T.C. No") }, singleLine = true)
            OutlinedTextField(form.taxOffice, { form.taxOffice = it }, Modifier.fillMaxWidth(), label = { Text("Vergi dairesi") }, singleLine = true)
            if (customer && tapdkRequired) {
                OutlinedTextField(form.tapdkNumber.value, remember(form) { CustomerForm_11_1_1_1(form.tapdkNumber) }, Modifier.fillMaxWidth(), label = { Text("TAPDK sicil numarası") }, singleLine = true)
                DateField(form.tapdkExpiry.value, "Lisans geçerlilik tarihi", remember(form) { SetTapdkExpiry(form.tapdkExpiry) })
                KobiTextButton(remember(form) { SetTapdkLookupTrue(form.tapdkLookup) }) { Text("Resmî sorguda doğrula") }
            }
            ToggleRow("Aktif", form.isActive) { form.isActive = it }
            if (attempts > 0) missing.values.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
            KobiButton(
                onClick = {
                    attempts++
                    if (missing.isNotEmpty() || saving) return@KobiButton
                    saving = true
                    error.value = null
                    scope.launch {
                        try {
                            val body = form.body()
                            val response = when {
                                customer && id == null -> ApiProvider.api.createCustomer(writeKey, body)
                                customer -> ApiProvider.api.updateCustomer(id!!, writeKey, body)
                                id == null -> ApiProvider.api.createSupplier(writeKey, body)
                                else -> ApiProvider.api.updateSupplier(id, writeKey, body)
                            }
                            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) saved(response.long("id").takeIf { it > 0 } ?: id ?: 0L)
                        } catch (cancel: CancellationException) {
                            throw cancel
                        } catch (failure: Exception) {
                            error.value = userMessage(failure, "$party kaydedilemedi.")
                        } finally {
                            saving = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving,
            ) { Text(if (saving) "Kaydediliyor…" else "Kaydet") }
        }
    }
    val lookupForm = fields
    if (lookupForm != null && lookupForm.tapdkLookup.value) AlertDialog(
        onDismissRequest = HideTapdkLookup(lookupForm.tapdkLookup),
        confirmButton = { TextButton(OpenTapdkLookupUri(uriHandler, error, lookupForm.tapdkLookup)) { Text("Sorguyu aç") } },
        dismissButton = { TextButton(CopyTapdkNumber(context, lookupForm.tapdkNumber)) { Text("Numarayı kopyala") } },
        title = { Text("TAPDK resmî sorgu") },
        text = { Text("Sicil numarası ${lookupForm.tapdkNumber.value.trim().ifBlank { "—" }}: kopyalayıp Tarım ve Orman Bakanlığı'nın sorgu sayfasında arayın.") },
    )
}

/** The label of the record card's menu button. */
@Composable
internal fun MenuButtonContent() = Text("İşlemler")

// The party form's save attempts and phone-edited flag, read and written by name.
internal fun upsertFormAttempts(attemptsState: androidx.compose.runtime.MutableIntState): Int = attemptsState.intValue
internal fun upsertFormSetAttempts(attemptsState: androidx.compose.runtime.MutableIntState, value: Int) { attemptsState.intValue = value }
internal fun upsertFormSetPhoneEdited(phoneEditedState: MutableState<Boolean>, value: Boolean) { phoneEditedState.value = value }

@Composable
internal fun PricePicker(label: String, options: List<com.telmetix.app.data.PriceListOption>, selectedId: Long, onSelected: (Long) -> Unit) =
    OptionPicker(label, options.map { OptionItem(it.id, it.name) }, selectedId, onSelected)

// The pieces of a party record's list: its error, skeleton, status, contact and summary rows.
internal fun DetailErrorItem(message: String): @Composable () -> Unit = { ErrorBanner(message) }

@Composable
internal fun LoadingSkeleton() = androidx.compose.material3.LinearProgressIndicator(Modifier.fillMaxWidth())

internal fun DetailActiveItem(active: Boolean, record: JsonObject): @Composable () -> Unit = {
    Text(record.text("name"), style = MaterialTheme.typography.titleLarge)
    Text(if (active) "Aktif" else "Pasif", color = if (active) Teal else MaterialTheme.colorScheme.error)
}

internal fun DetailContactItem(context: Context, phone: String, email: String, address: String): @Composable () -> Unit = {
    ContactActions(context, phone, email, address)
}

@Composable
internal fun KobiSectionLabel(text: String) = SectionLabel(text)

internal fun DetailSummaryItem(record: JsonObject): @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MiniMetric("Kod", record.text("code").ifBlank { "—" }, Modifier.weight(1f))
        MiniMetric("Bakiye", money(record.text("balance").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
    }
}

// The balance list's header and rows: search, clear, sort menu, and each party's name, contact and balance.
internal fun updateSearch(search: MutableState<String>, value: String) { search.value = value }

internal fun clearSearch(search: MutableState<String>, query: MutableState<String>, page: androidx.compose.runtime.MutableIntState, revision: androidx.compose.runtime.MutableIntState) {
    search.value = ""
    query.value = ""
    page.intValue = 1
    revision.intValue++
}

internal fun toggleSortMenu(sortOpen: MutableState<Boolean>) { sortOpen.value = !sortOpen.value }
internal fun dismissSortMenu(sortOpen: MutableState<Boolean>) { sortOpen.value = false }

private val partySortLabels = linkedMapOf("BalanceDescending" to "Bakiye azalan", "BalanceAscending" to "Bakiye artan", "NameAscending" to "Ad A–Z", "NameDescending" to "Ad Z–A", "CodeAscending" to "Kod")

@Composable
internal fun PartyBalancesSearchLabel() = Text("Cari, telefon veya kod")

@Composable
internal fun PartyBalancesButtonLabel() = Text("Temizle")

@Composable
internal fun SortLabel(sort: MutableState<String>) = Text(partySortLabels[sort.value] ?: "Bakiye azalan")

@Composable
internal fun SortMenuItems(sort: MutableState<String>, page: androidx.compose.runtime.MutableIntState, sortOpen: MutableState<Boolean>) {
    partySortLabels.forEach { (value, label) ->
        androidx.compose.material3.DropdownMenuItem(text = { Text(label) }, onClick = { sort.value = value; page.intValue = 1; sortOpen.value = false })
    }
}

@Composable
internal fun PartyHeadline(party: JsonObject) = Text(party.text("name"))

@Composable
internal fun PartySupporting(party: JsonObject) = Text(listOf(party.text("code"), party.text("phone")).filter { it.isNotBlank() }.joinToString(" · "), color = Muted)

@Composable
internal fun PartyTrailing(loaded: JsonObject, party: JsonObject) {
    if (loaded.bool("canViewBalance", true)) Text(money(party.text("balance").ifBlank { "0" }, "TRY"), fontWeight = FontWeight.Bold)
}
