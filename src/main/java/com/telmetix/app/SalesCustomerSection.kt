/*
 * Builds a customer detail block inside the caller's column: name, identity, address, optional
 * phone and labelled payment and license values, then an asset area and action links. The two
 * MutableState flags belong to the caller. This code only flips them on clicks, and reads
 * showAssets to decide whether the asset rows are shown.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

@Composable
internal fun ColumnScope.SalesCustomerSection(
    assets: List<JsonObject>,
    profile: JsonObject?,
    showAssets: MutableState<Boolean>,
    showFinance: MutableState<Boolean>,
    permissions: Set<String>,
    openCustomer: (Long) -> Unit,
    customerId: Long,
    customer: JsonObject,
    identity: String,
    payment: String,
    term: String,
    limit: String
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(sText(customer, "customerName"), color = salesWarmText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(identity, color = SalesSheetMuted, style = MaterialTheme.typography.bodyMedium)
        val address = sText(customer, "address")
        // A blank address is replaced with a fixed placeholder, so the row always shows text.
        Text(address.ifBlank { "Adres tanımlı değil" }, color = salesWarmText)
        sText(customer, "phone").takeIf { it.isNotBlank() }?.let { Text(it, color = salesWarmText) }
        // A null profile gives an empty string here. Both license rows fall back to a dash when
        // their formatted value is blank.
        val licenseValidUntil = profile?.let { sText(it, "tabdkLicenseValidUntil") }.orEmpty()
        listOf(
            "Ödeme şekli" to payment,
            "Vade günü" to term,
            "Açık hesap limiti" to limit,
            "TAPDK lisans no" to profile?.let { sText(it, "tabdkLicenseNumber") }.orEmpty().ifBlank { "—" },
            "Lisans geçerlilik tarihi" to sfDate(licenseValidUntil).ifBlank { "—" }
        ).forEach { (label, value) -> SalesCustomerValue(label, value) }
    }
    HorizontalDivider(color = Color.White.copy(alpha = 0.10f))
    if (assets.isEmpty()) {
        // With no assets to list, an "assets" JSON array in the profile means no records exist. A
        // null profile or a missing or non-array key means the data was not received.
        val assetStatus = if (profile?.get("assets")?.isJsonArray == true) "Kayıt yok" else "Bilgi alınmadı"
        Box(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) { SalesCustomerValue("Varlıklar", assetStatus) }
    } else {
        // The label carries the count, for example "Varlıklar (3)". Each click inverts showAssets.
        SalesCustomerLink("Varlıklar (${assets.size})", showAssets.value) { showAssets.value = !showAssets.value }
        if (showAssets.value) {
            assets.forEach { asset ->
                Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
                    Text(sText(asset, "name"), color = salesWarmText)
                    // Blank fields are dropped before joining, so code "A1", an empty brand and
                    // model "X" give "A1 · X".
                    val detail = listOf("code", "brand", "model", "serialNumber").map { sText(asset, it) }.filter { it.isNotBlank() }.joinToString(" · ")
                    if (detail.isNotBlank()) Text(detail, color = SalesSheetMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    // Each click inverts showFinance, which the caller reads.
    SalesCustomerLink("Satış, tahsilat ve müşteri ekstresi") { showFinance.value = !showFinance.value }
    // This link appears only when the permission set holds this exact string.
    if (permissions.contains("Sales.Customers.View")) SalesCustomerLink("Müşteri kartı") { openCustomer(customerId) }
}
