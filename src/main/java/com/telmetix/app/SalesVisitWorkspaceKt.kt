package com.telmetix.app

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import java.math.BigDecimal

/**
 * Throws NoSuchElementException when no price entry has this product's id, so every listed product
 * needs a price entry.
 */
internal fun List<JsonObject>.price(product: JsonObject): BigDecimal = first {
    it.sId("productId") == product.sId("id")
}.sDecimal("unitPrice")

// Sums the quantities of the product's entries in condition 1.
internal fun List<JsonObject>.available(product: JsonObject): BigDecimal = filter {
    // With no matching entries the sum is zero, so the stock text shows "Stok: 0".
    it.sId("productId") == product.sId("id") && it.sId("condition") == 1L
}.sumOf { it.sDecimal("quantity") }

/**
 * A product with no entry in the map is parsed as an empty string, with the product's own
 * decimalPrecision.
 */
internal fun MutableState<Map<Long, String>>.quantity(product: JsonObject): BigDecimal? =
    SalesVisitPresentation.number(value[product.sId("id")].orEmpty(), product.sId("decimalPrecision").toInt())

@Composable
fun SalesVisitProductRow(
    product: JsonObject,
    input: String,
    quantity: BigDecimal?,
    price: BigDecimal?,
    stock: BigDecimal,
    onQuantityChange: (String) -> Unit,
) {
    val productID = product.sId("id")
    val code = product.sText("code")
    val unit = product.sText("unitSymbol")
    val productText = "$code · ${product.sText("name")}"
    // Type 2 products show "Hizmet", and the stock figure is not displayed for them.
    val stockText = when (product.sId("type")) {
        2L -> "Hizmet"
        else -> "Stok: ${stock.stripTrailingZeros().toPlainString()} $unit"
    }

    val amountControl = @Composable {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // When quantity is null both buttons are disabled and their clicks do nothing, so
            // unparseable input is changed only by typing.
            IconButton(
                onClick = {
                    val current = quantity ?: return@IconButton
                    if (current.signum() > 0) onQuantityChange(
                        current.subtract(BigDecimal.ONE).max(BigDecimal.ZERO)
                            .stripTrailingZeros().toPlainString()
                    )
                },
                enabled = quantity != null && quantity.signum() > 0,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("sales.visit.quantity.$productID.decrease"),
            ) { Icon(Icons.Rounded.Remove, null) }

            val onSurface = MaterialTheme.colorScheme.onSurface
            // Each keystroke is passed up unfiltered; the caller's input and quantity arguments
            // drive what the field and buttons show.
            BasicTextField(
                value = input,
                onValueChange = onQuantityChange,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodySmall.copy(
                    color = onSurface,
                    textAlign = TextAlign.End,
                ),
                cursorBrush = SolidColor(onSurface),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier
                    .width(50.dp)
                    .testTag("sales.visit.quantity.$productID")
                    .semantics {
                        // Screen readers announce the product code with the field, since the field
                        // has no visible label of its own.
                        contentDescription = "$code miktarı"
                    },
                decorationBox = { inner ->
                    Box(
                        modifier = Modifier
                            .border(1.dp, onSurface, RoundedCornerShape(4.dp))
                            .padding(5.dp),
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        // The faded "0" hint is drawn only while the field is empty, and before
                        // inner() so the typed text and cursor sit on top of it.
                        if (input.isEmpty()) {
                            Text("0", color = onSurface.copy(alpha = 0.4f), style = MaterialTheme.typography.bodySmall)
                        }
                        inner()
                    }
                },
            )

            // Quantities are capped at 999999999.
            IconButton(
                onClick = {
                    val current = quantity ?: return@IconButton
                    val next = current.add(BigDecimal.ONE)
                    if (next <= BigDecimal("999999999")) onQuantityChange(next.stripTrailingZeros().toPlainString())
                },
                enabled = quantity != null &&
                    quantity.add(BigDecimal.ONE) <= BigDecimal("999999999"),
                modifier = Modifier
                    .size(48.dp)
                    .testTag("sales.visit.quantity.$productID.increase"),
            ) { Icon(Icons.Rounded.Add, null) }
            Text(unit, style = MaterialTheme.typography.labelSmall)
        }
    }

    Card(Modifier.fillMaxWidth()) {
        BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
            ProductRowContent(productText, stockText, amountControl, price)
        }
    }
}
