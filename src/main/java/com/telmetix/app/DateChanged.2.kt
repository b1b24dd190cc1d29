/*
 * Returns a callback that passes each date string to changeValues as a SetDate.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun DateChanged(values: MutableState<JsonObject>): (String) -> Unit =
    { date -> changeValues(values, SetDate(date)) }
