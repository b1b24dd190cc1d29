/*
 * Bundles a field day panel's optional JSON object, two flags and its actions.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayActions

data class FieldDayPanelState(
    val open: JsonObject?,
    val ready: Boolean,
    val savedPlanAvailable: Boolean,
    val actions: FieldDayActions,
)
