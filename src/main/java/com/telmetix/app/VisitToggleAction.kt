/*
 * Handles a visit button tap: with current true it clears the selected customer and puts that
 * customer into the workspace state; otherwise it hands every captured state, the customer and a
 * false final flag to salesFieldOverviewVisit.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * The branch depends on current, fixed at construction, so a changed visit status only takes
 * effect through a newly built instance.
 */
internal class VisitToggleAction(private val current: Boolean, private val customer: JsonObject, private val selectedState: MutableState<JsonObject?>, private val workspaceState: MutableState<JsonObject?>, private val coroutine: CoroutineScope, private val busyState: MutableState<Boolean>, private val base: String, private val scope: MobileSessionScope, private val context: Context, private val permissions: Set<String>, private val active: JsonObject?, private val noteState: MutableState<String>, private val errorState: MutableState<String?>, private val restoreVisitState: MutableState<Boolean>) : () -> Unit { override fun invoke() { if (current) { selectedState.value = null; workspaceState.value = customer } else salesFieldOverviewVisit(coroutine, busyState, base, scope, context, permissions, active, noteState, errorState, selectedState, restoreVisitState, workspaceState, customer, false) } }
