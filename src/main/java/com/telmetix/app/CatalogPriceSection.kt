/*
 * Renders a padded column with the product's name and code, then its prices. The numeric type
 * field of the detail object chooses between a three-price summary, a single base price, and
 * per-payment rule lines.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

@Composable internal fun CatalogPriceSection(price: JsonObject, detail: JsonObject) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(price.text("productName"), color = Ink, fontWeight = FontWeight.Bold)
        Text(price.text("productCode"), color = Muted)
        // Type 2 shows purchase, wholesale and retail prices on one line. Every other type shows
        // only the base sales price.
        Text(if (detail.int("type") == 2) "Alış ${price.text("purchasePrice")} · Toptan ${price.text("wholesalePrice")} · Perakende ${price.text("retailPrice")}" else "Baz fiyat ${price.text("baseSalesPrice")}", Modifier.padding(top = 7.dp), color = Teal, fontWeight = FontWeight.Bold)
        // Rule lines appear only for type 1, each built like "Name: 95 (5% ind.)", with
        // paymentRuleName turning the payment type code into the name.
        if (detail.int("type") == 1) price.array("rules").forEach { rule ->
            Text("${paymentRuleName(rule.int("paymentType"))}: ${rule.text("calculatedPrice")} (${rule.text("discountValue")}% ind.)", Modifier.padding(top = 3.dp), color = Muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
