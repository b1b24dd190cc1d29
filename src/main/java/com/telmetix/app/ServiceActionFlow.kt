/*
 * Quick period buttons, each of which sets the query to one named period and bumps the revision.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
@OptIn(ExperimentalLayoutApi::class)
internal fun FlowRowScope.ServiceActionFlow(queryState: MutableState<Map<String, String>>, revisionState: MutableIntState, loadingState: MutableState<Boolean>) {
    // The query becomes just the period key, dropping any from/to pair. The revision still changes
    // when the same period is picked twice. The buttons are disabled while loading.
    listOf("today" to "Bugün", "week" to "Bu hafta", "month" to "Bu ay", "year" to "Bu yıl").forEach { (key, label) ->
        TextButton(onClick = {
            queryState.value = mapOf("period" to key)
            revisionState.intValue = revisionState.intValue + 1
        }, enabled = !loadingState.value) { Text(label) }
    }
}
