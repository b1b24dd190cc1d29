/*
 * Change handler for one settings field that writes the new value into the shared map under the
 * field's key, then rebuilds the derived address when the slug or hostname changes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialField

private class ServiceSettingsFieldChange(
  private val field: CommercialField,
  private val values: MutableState<Map<String, String>>,
) : (String) -> Unit {
  override
  fun invoke(
    value: String,
  ) {
    values.value = values.value + (field.key to value)
    // Keep the derived public request address in sync with hostname and slug.
    if (field.key == "publicSlug" || field.key == "publicHostname") {
          // This reads the map after the first write, so the value just typed is used; a missing
          // key becomes an empty segment after trimming.
          val host = values.value["publicHostname"].orEmpty().trim()
          val slug = values.value["publicSlug"].orEmpty().trim()
          values.value = values.value + ("publicRequestAddress" to "https://$host/servis-talebi/$slug")
        }
  }
}
