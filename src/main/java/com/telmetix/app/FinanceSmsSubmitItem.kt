/*
 * Button that triggers the submit action and passes along all the screen state it was given.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

@Composable
private fun financeSmsSubmitItem(
    identity: MobileSessionScope,
    origin: String,
    form: MutableState<FinanceSmsForm>,
    values: MutableState<Map<String, String>>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    // Each click starts a new submit. The busy flag it passes is the same state that disables the
    // back button.
    Button(onClick = { runFinanceSmsSubmitAction(identity, origin, form, values, coroutine, busy, error) }) {}
}
