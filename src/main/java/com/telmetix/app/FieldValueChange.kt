/*
 * Applies one field's edited value to the shared form values map, then resets entries that depend
 * on it. Each write assigns a new map, so readers of the state see every step.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.CommercialField

internal class FieldValueChange(
    private val field: CommercialField,
    private val model: AdminForm,
    private val values: MutableState<Map<String, String>>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        // This replaces any earlier value under the key, and the checks below read the updated
        // map.
        values.value = values.value + (field.key to value)

        // A new city clears the previously chosen district.
        if (field.key == "city") {
            values.value = values.value +
                ("district" to "")
        }

        // A user type outside the form's fixed role types forces the password delivery method to
        // "0". A null fixed-role list counts as empty, so any user type does this then.
        if (
            field.key == "userType" &&
            value !in model.fixedRoleTypes.orEmpty()
        ) {
            values.value = values.value +
                ("passwordDeliveryMethod" to "0")
        }
    }
}
