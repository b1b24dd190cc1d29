/*
 * Draws one catalog row as a card: an icon tile chosen by kind, a weighted text column, and a
 * trailing status badge. Whether identifiers, price and status appear depends on productList
 * together with the hiddenFields set. The price line shows either money plus VAT or product and
 * version counts. For product prices outside TRY, a second line converts through the rates map, or
 * falls back to a loading or failure message. Content reads hiddenFields, rates and ratesLoading
 * through MutableState, so changes to them recompose the card.
 */
package com.telmetix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * The identifiers text arrives already formatted, while everything else is read from the raw row
 * JSON; the three state holders are only read here, never written.
 */
internal class CatalogRowCardContent(
    private val productList: Boolean,
    private val row: JsonObject,
    private val kind: CatalogKind,
    private val identifiers: String,
    private val hiddenFields: MutableState<Set<String>>,
    private val rates: MutableState<Map<String, BigDecimal>>,
    private val ratesLoading: MutableState<Boolean>,
) {
    // Hidden fields only apply to the product list; other catalogs always show every field.
    @Composable
    fun ColumnScope.Content() {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(
                Modifier
                    .size(44.dp)
                    .background(salesInk, RoundedCornerShape(14.dp)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(
                    if (kind == CatalogKind.Product) Icons.Rounded.Inventory2 else Icons.Rounded.Payments,
                    contentDescription = null,
                    tint = dashboardHighlight,
                )
            }
            // weight(1f) gives this column all the width between the icon tile and the badge, so
            // long identifiers ellipsize on one line instead of pushing the badge off the row.
            Column(Modifier.weight(1f).padding(horizontal = 14.dp)) {
                Text(row.text("name"), color = Color.White, fontWeight = FontWeight.Bold)
                if (!productList || "identifiers" !in hiddenFields.value) {
                    Text(
                        identifiers,
                        color = dashboardMuted,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (!productList || "price" !in hiddenFields.value) {
                    // TRY prices are displayed as "TL". For example, currencyCode TRY with
                    // salesPrice 150 renders money(150, "TL") followed by " · KDV %" and the
                    // vatRate.
                    val priceCurrency = productPriceCurrency(row.text("currencyCode"))
                    val price = row.text("salesPrice")
                    Text(
                        if (productList) "${money(price, priceCurrency.takeIf { it != "TRY" } ?: "TL")} · KDV %${row.text("vatRate")}"
                        else "${row.int("productCount")} ürün · ${row.int("versionCount")} versiyon",
                        style = MaterialTheme.typography.labelSmall,
                        color = dashboardHighlight,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    // Only non-TRY product prices get a TL line; the rate is looked up by the
                    // resolved currency code, and a currency missing from the map passes null.
                    if (productList && priceCurrency != "TRY") {
                        val tryEquivalent = productPriceInTry(price, rates.value[priceCurrency])
                        Text(
                            when {
                                // Checks run in order: a computed amount wins, then a pending rate
                                // load, then the failure text; both non-amount cases use the muted
                                // color.
                                tryEquivalent != null -> "Güncel karşılığı: ${money(tryEquivalent, "TL")}"
                                ratesLoading.value -> "TL karşılığı hesaplanıyor…"
                                else -> "TL karşılığı için kur alınamadı"
                            },
                            style = MaterialTheme.typography.labelSmall,
                            color = if (tryEquivalent != null) dashboardHighlight else dashboardMuted,
                        )
                    }
                }
            }
            if (!productList || "status" !in hiddenFields.value)
                // isActive defaults to true when absent, so such a row shows "Aktif" and passes
                // false as the first badge argument.
                StatusBadge(!row.bool("isActive", true), if (row.bool("isActive", true)) "Aktif" else "Pasif")
        }
    }
}
