/*
 * Builds a change handler that stores the new text under field.key, replacing any earlier entry
 * for that key.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialField

private fun financeSmsFieldChange(field: CommercialField, values: MutableState<Map<String, String>>): (String) -> Unit = { newValue ->
    financeSmsScreenSetValues(values, financeSmsScreenValues(values) + (field.key to newValue))
}
