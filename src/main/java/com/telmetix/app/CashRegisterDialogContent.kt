/*
 * Renders the form for creating a cash register, where every input reads and writes a MutableState
 * owned by the caller. When editable is false, the name and opening fields are disabled, the
 * currency shows as plain text and toggle taps are ignored. Saving calls nothing directly: the
 * button stores a request (a random id plus a field map) in request and sets saving, leaving the
 * caller to act on both. openingAmount is passed in separately from the opening text, and it gates
 * both building the request and enabling the button.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton
import java.math.BigDecimal
import java.util.UUID

@Composable
internal fun CashRegisterDialogContent(
    name: MutableState<String>,
    editable: Boolean,
    currencies: List<String>,
    opening: MutableState<String>,
    isDefault: MutableState<Boolean>,
    orderDefault: MutableState<Boolean>,
    marketDefault: MutableState<Boolean>,
    openingAmount: BigDecimal?,
    close: () -> Unit,
    failure: MutableState<String?>,
    currency: MutableState<String>,
    request: MutableState<Pair<String, Map<String, Any?>>?>,
    saving: MutableState<Boolean>
) {
    Column(
        Modifier.padding(20.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Kasa oluştur", style = MaterialTheme.typography.headlineSmall)
        Text("Kasa kodu otomatik oluşturulur ve şubeye bağlanır.")
        failure.value?.let { ErrorBanner(it) }
        OutlinedTextField(name.value, { name.value = it }, enabled = editable, label = { Text("Kasa adı") })
        // Example: with currencies TRY, USD and currency USD, indexOf gives 1, so position 2 is
        // selected, and picking 2 writes currencies[1]; a currency missing from the list passes 0,
        // which matches no position.
        if (editable) {
            // Picker options are 1-based: (position, currency code)
            SimplePicker(
                "Para birimi",
                currencies.mapIndexed { i, c -> i + 1 to c },
                currencies.indexOf(currency.value) + 1
            ) { currency.value = currencies[it - 1] }
        } else Text("Para birimi · ${currency.value}")
        OutlinedTextField(opening.value, { opening.value = it }, enabled = editable, label = { Text("Açılış bakiyesi") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        // On a read-only dialog a tap leaves the state unchanged, so the switch keeps showing the
        // stored value.
        ToggleRow("Bu para biriminin varsayılan kasası", isDefault.value) { if (editable) isDefault.value = it }
        ToggleRow("Web Order varsayılanı", orderDefault.value) { if (editable) orderDefault.value = it }
        ToggleRow("Market varsayılanı", marketDefault.value) { if (editable) marketDefault.value = it }
        // For example, 12.345 (scale 3) or -1 leaves the button disabled, while 12.34 enables it.
        KobiButton(
            {
                // The map is built only while request is empty, so a repeated save keeps the
                // earlier id and values even if fields have changed since.
                if (request.value == null && openingAmount != null) {
                    request.value = UUID.randomUUID().toString() to mapOf(
                        "name" to name.value.trim(), "currencyCode" to currency.value,
                        "isDefault" to isDefault.value, "isWebOrderDefault" to orderDefault.value,
                        "isMarketplaceDefault" to marketDefault.value, "openingBalanceTry" to openingAmount
                    )
                }
                // Set on every tap; it disables both buttons until the caller resets it.
                saving.value = true
            },
            Modifier.fillMaxWidth(),
            // Opening amount must be non-negative, have at most two decimals and stay within the upper limit
            enabled = !saving.value && name.value.isNotBlank() && openingAmount != null &&
                openingAmount.signum() >= 0 && openingAmount.scale() <= 2 &&
                openingAmount <= BigDecimal("999999999999")
        ) { Text("Kaydet") }
        KobiTextButton(close, enabled = !saving.value) { Text("İptal") }
    }
}
