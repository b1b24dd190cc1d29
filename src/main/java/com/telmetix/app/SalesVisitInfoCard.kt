/*
 * Shows a collapsible card of label/value rows and decides visit progress from a list of command
 * objects. reached looks for a command of a given kind that is neither rejected nor superseded and
 * is tied to a visit start id. openFinance writes a section name into shared state, choosing a
 * "before-" step while any survey at the requested stage is still unanswered. The card keeps its
 * expanded flag per visitKey, so switching visits collapses it.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText

/**
 * These accessors only read or assign .value; when called during composition, the read still
 * subscribes the caller to recomposition.
 */
private fun readStringStateA(state: MutableState<String>): String = state.value

private fun readFlagStateA(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagStateA(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readStringStateB(state: MutableState<String>): String = state.value

private fun readObjectState(state: MutableState<JsonObject>): JsonObject = state.value

private fun readFlagStateB(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagStateB(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readStringStateC(state: MutableState<String>): String = state.value

// True when an accepted command of the given kind belongs to the given visit start.
private fun reached(visitStartId: String, commands: List<JsonObject>, kind: String): Boolean {
    // A blank id returns false before any scan, so it can never match a command whose body carries
    // the same blank id.
    if (visitStartId.isBlank()) return false
    // Stops at the first match, so command order does not matter; an empty list gives false. The
    // id comparison ignores case, so "AB12" matches "ab12".
    return commands.any { command ->
        sText(command, "kind") == kind &&
            !sBool(command, "rejected") &&
            !sBool(command, "superseded") &&
            sText(sObject(command, "body"), "visitStartOperationId").equals(visitStartId, ignoreCase = true)
    }
}

// Opens the target section, or its "before-" step while a survey of that stage is still unanswered.
fun openFinance(
    surveys: List<JsonObject>,
    data: JsonObject,
    commands: List<JsonObject>,
    visit: String,
    section: MutableState<String>,
    target: String,
    stage: Long,
) {
    // Only surveys of exactly this stage count: with stage 2, an unanswered stage-1 survey leaves
    // pending false. An empty survey list also gives false.
    val pending = surveys.any { survey -> surveyStage(survey) == stage && !surveyAnswered(survey, data, commands, visit) }
    // For example, target "finance" with a pending survey becomes "before-finance".
    section.value = if (pending) "before-$target" else target
}

@Composable
fun SalesVisitInfoCard(visitKey: String, title: String, fields: List<Pair<String, String>>) {
    // Keyed on visitKey, so a new key discards the old flag and starts collapsed.
    val expanded = remember(visitKey) { mutableStateOf(false) }
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button) { expanded.value = !expanded.value }
                .heightIn(min = 48.dp)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                color = salesWarmText,
            )
            Icon(
                imageVector = if (expanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                contentDescription = null,
                tint = salesWarmText,
            )
        }
        // Field rows are composed only while expanded.
        if (expanded.value) {
            Column(
                modifier = Modifier.padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                fields.forEach { (label, value) ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Label and value both use weight 1f, so each gets half the row width.
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White,
                        )
                        Text(
                            text = value.ifBlank { "—" },
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White,
                        )
                    }
                }
            }
        }
    }
}
