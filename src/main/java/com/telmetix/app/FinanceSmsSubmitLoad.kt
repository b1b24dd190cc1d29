/*
 * The work run by the submit action: it reloads the form and field values for the given identity
 * and origin.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.MobileSessionScope

internal suspend fun runFinanceSmsSubmitLoad(
    identity: MobileSessionScope,
    origin: String,
    form: MutableState<FinanceSmsForm>,
    values: MutableState<Map<String, String>>,
) {
    financeSmsScreenLoad(identity, origin, form, values)
}
