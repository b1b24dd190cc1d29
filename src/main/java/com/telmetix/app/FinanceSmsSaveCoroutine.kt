/*
 * Saves the form input through the API using the form's token, then publishes the reply message
 * and reloads the form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.MobileSessionScope

private suspend fun saveFinanceSmsCoroutine(
    data: FinanceSmsForm,
    input: JsonObject,
    identity: MobileSessionScope,
    origin: String,
    message: MutableState<String>,
    form: MutableState<FinanceSmsForm>,
    values: MutableState<Map<String, String>>,
) {
    val result = ApiProvider.api.saveFinanceSms(data.token, input)
    // Both updates happen only if financeSmsScreenCurrent accepts this identity and origin after
    // the request returns.
    if (financeSmsScreenCurrent(identity, origin)) {
        financeSmsScreenSetMessage(message, result.message)
        financeSmsScreenLoad(identity, origin, form, values)
    }
}
