/*
 * Runs the first load of the settings screen by passing its arguments to loadSettings, the same
 * call SaveAction makes again after a save.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm

suspend fun initialLoad(
    identity: MobileSessionScope?,
    origin: String?,
    formState: MutableState<ServiceSettingsForm?>,
    valuesState: MutableState<Map<String, String>>
) {
    loadSettings(identity = identity, origin = origin, formState = formState, valuesState = valuesState)
}
