/*
 * Returns a callback that passes each electronic kind id to changeValues as a SetElectronicKind.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun ElectronicKindChanged(values: MutableState<JsonObject>): (Long) -> Unit =
    { electronicKind -> changeValues(values, SetElectronicKind(electronicKind)) }
