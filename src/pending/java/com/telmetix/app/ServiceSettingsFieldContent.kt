/*
 * Renders the input for one settings field. The contactPhone key gets a dedicated phone field, and
 * every other key gets the generic commercial field. Both are disabled while busy is true.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialField
import com.telmetix.design.KobiContactPhoneField

internal class ServiceSettingsFieldContent(
  private val field: CommercialField,
  private val change: (String) -> Unit,
  private val values: MutableState<Map<String, String>>,
  private val busy: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override
  fun invoke() {
    // An entry in the shared map takes precedence, and a field that has no entry shows its own
    // value.
    val value = values.value[field.key] ?: field.value
    // The phone field always passes required = false and keeps its own fixed label.
    if (field.key == "contactPhone") {
          KobiContactPhoneField(
            label = "İletişim telefon numarası",
            initialValue = value,
            onValueChange = change,
            enabled = !busy.value,
            required = false
          )
        } else {
          // The generic field gets a copy of the field whose label is built by requiredLabel from
          // required(field.key).
          NativeCommercialField(
            field = field.copy(label = requiredLabel(field.label, required(field.key))),
            value = value,
            enabled = !busy.value,
            onValueChange = change
          )
        }
  }
}
