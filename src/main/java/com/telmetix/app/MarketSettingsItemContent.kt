/*
 * Renders one settings card for the section at a given index: a title, one editable field per
 * section field, then extra controls picked by the section title. Every field edit is written into
 * valuesState as a fresh map. That map also decides which fields show and what they display.
 * Turning Geliver off resets two related values, and changing either agreement key clears
 * optionsState. Warehouse and customer choices come from optionsState, and the busy and
 * options-loading flags disable the inputs. The logo, Geliver and POS controls read the
 * saved-configuration flags on form.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

@Suppress("UNUSED_VARIABLE")
class MarketSettingsItemContent(
    private val items: List<com.telmetix.app.data.CommercialSection>,
    private val form: com.telmetix.app.data.MarketSettingsForm,
    private val logoState: androidx.compose.runtime.MutableState<com.telmetix.app.MarketLogo?>,
    private val geliverState: androidx.compose.runtime.MutableState<Boolean>,
    private val chosenBranch: String?,
    private val optionBranchState: androidx.compose.runtime.MutableState<String?>,
    private val optionsState: androidx.compose.runtime.MutableState<com.telmetix.app.data.MarketBranchOptions?>,
    private val valuesState: androidx.compose.runtime.MutableState<Map<String, String>>,
    private val busyState: androidx.compose.runtime.MutableState<Boolean>,
    private val loadingOptionsState: androidx.compose.runtime.MutableState<Boolean>,
    private val chooseLogo: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, android.net.Uri?>,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // Throws if index is outside items, so the index must come from this same list.
        val section = items[index]
        androidx.compose.material3.Card(modifier = androidx.compose.ui.Modifier.fillMaxWidth()) {
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier.padding(16.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            ) {
                androidx.compose.material3.Text(
                    text = section.title,
                    style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                )
                section.fields.forEach { sourceField ->
                    val branchId = chosenBranch
                    // Warehouse and customer choices are rebuilt only when chosenBranch differs
                    // from optionBranchState.value; otherwise the field is used as given. Each
                    // rebuilt list starts with a blank-valued entry, then adds one entry per
                    // loaded option with its id as text, so two loaded warehouses give three
                    // choices and a null optionsState gives only the blank one.
                    val field = if (branchId != optionBranchState.value) {
                        when (sourceField.key) {
                            "warehouseId" -> sourceField.copy(
                                choices = listOf(
                                    com.telmetix.app.data.CommercialChoice(
                                        value = "",
                                        label = "Tüm uygun depolar",
                                    ),
                                ) + (optionsState.value?.warehouses ?: emptyList()).map { option ->
                                    com.telmetix.app.data.CommercialChoice(
                                        value = option.id.toString(),
                                        label = option.name,
                                    )
                                },
                            )
                            "erpCustomerId" -> sourceField.copy(
                                choices = listOf(
                                    com.telmetix.app.data.CommercialChoice(
                                        value = "",
                                        label = "Seçin",
                                    ),
                                ) + (optionsState.value?.customers ?: emptyList()).map { option ->
                                    com.telmetix.app.data.CommercialChoice(
                                        value = option.id.toString(),
                                        label = option.name,
                                    )
                                },
                            )
                            else -> sourceField
                        }
                    } else {
                        sourceField
                    }
                    // The shipping fee is hidden while Geliver handles shipping
                    if (field.key != "shippingFee" || valuesState.value["geliverIsEnabled"] != "true") {
                        // The shown value prefers the edited entry in valuesState and falls back
                        // to the field's own value, and input is disabled while busyState or
                        // loadingOptionsState is true.
                        NativeCommercialField(
                            field = field,
                            value = valuesState.value[field.key] ?: field.value,
                            enabled = !busyState.value && !loadingOptionsState.value,
                            change = { updated ->
                                valuesState.value = valuesState.value.toMutableMap().apply {
                                    put(field.key, updated)
                                    // Any value other than exactly true counts as off: test mode
                                    // is forced to false and shippingFee to 0 in the same update,
                                    // and with Geliver off the shippingFee field above is shown
                                    // again.
                                    if (field.key == "geliverIsEnabled" && updated != "true") {
                                        put("geliverTestMode", "false")
                                        put("shippingFee", "0")
                                    }
                                    if (field.key == "agreementMarketplace" || field.key == "agreementCustomerId") {
                                        // Changing either agreement key drops the loaded options,
                                        // so warehouse and customer choices fall back to the blank
                                        // entry alone until options are set again.
                                        optionsState.value = null
                                    }
                                }
                            },
                        )
                    }
                }
                // Extra controls are matched on the exact title text, and any other title adds
                // nothing after the fields.
                when (section.title) {
                    "Kargo \u00fccretleri" -> {
                        // Only a note is shown for a saved key; the key itself is not displayed
                        // here.
                        if (form.hasSavedGeliverConfiguration) {
                            androidx.compose.material3.Text(
                                text = "Geliver anahtar\u0131 kay\u0131tl\u0131.",
                            )
                        }
                        // The button only sets geliverState to true, and it stays disabled while
                        // busy.
                        androidx.compose.material3.TextButton(
                            onClick = { geliverState.value = true },
                            enabled = !busyState.value,
                        ) {
                            androidx.compose.material3.Text("Geliver kargo ayarları")
                        }
                    }
                    "Shopier entegrasyonu" -> if (form.hasSavedShopierConfiguration) {
                        androidx.compose.material3.Text("Shopier anahtar\u0131 kay\u0131tl\u0131.")
                    }
                    "Ma\u011faza kimli\u011fi" -> {
                        androidx.compose.material3.Text(
                            text = when {
                                // A freshly picked logo outranks the saved-logo flag in the label.
                                logoState.value != null -> "Yeni logo se\u00e7ildi"
                                form.hasLogo -> "Ma\u011faza logosu kay\u0131tl\u0131"
                                else -> "Ma\u011faza logosu"
                            },
                        )
                        // The picker is limited to the PNG, JPEG and WebP MIME types passed here.
                        androidx.compose.material3.TextButton(
                            onClick = {
                                chooseLogo.launch(arrayOf("image/png", "image/jpeg", "image/webp"))
                            },
                            enabled = !busyState.value,
                        ) {
                            androidx.compose.material3.Text("Logo se\u00e7")
                        }
                        // Shown only while a new logo is pending; clearing it sets the label back
                        // to the saved or default text.
                        if (logoState.value != null) {
                            androidx.compose.material3.TextButton(
                                onClick = { logoState.value = null },
                            ) {
                                androidx.compose.material3.Text("Se\u00e7imi kald\u0131r")
                            }
                        }
                    }
                    "Sat\u0131\u015f ve ödeme" -> {
                        if (form.hasSavedPosConfiguration) {
                            androidx.compose.material3.Text("POS kimlik bilgileri kay\u0131tl\u0131.")
                        }
                        // Wrapping lets the user select and copy the POS details rendered by
                        // PosInfoContent.
                        androidx.compose.foundation.text.selection.SelectionContainer {
                            PosInfoContent(form = form)
                        }
                    }
                }
            }
        }
    }
}
