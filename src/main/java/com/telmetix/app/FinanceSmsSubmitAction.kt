/*
 * Starts a submit through financeSmsScreenRun, which receives the coroutine scope, busy flag and
 * error state; the work it runs is a reload of the form and values.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal fun runFinanceSmsSubmitAction(
    identity: MobileSessionScope,
    origin: String,
    form: MutableState<FinanceSmsForm>,
    values: MutableState<Map<String, String>>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    financeSmsScreenRun(coroutine, busy, identity, origin, error) { runFinanceSmsSubmitLoad(identity, origin, form, values) }
}
