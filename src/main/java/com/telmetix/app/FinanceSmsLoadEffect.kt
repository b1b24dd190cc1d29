/*
 * Loads the form and its field values into the given states from an effect tied to composition.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.MobileSessionScope

@Composable
internal fun FinanceSmsLoad(
    identity: MobileSessionScope,
    origin: String,
    form: MutableState<FinanceSmsForm>,
    values: MutableState<Map<String, String>>,
) {
    // A change in identity or origin cancels any running load and starts a new one.
    LaunchedEffect(identity, origin) {
        financeSmsScreenLoad(identity, origin, form, values)
    }
}
