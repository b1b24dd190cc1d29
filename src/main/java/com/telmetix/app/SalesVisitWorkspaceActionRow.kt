/*
 * Emits one outlined button for each action triple of key, label and icon, each tileWidth wide and
 * at least 64 dp tall. A button's click runs a SalesVisitWorkspaceNavigateAction built for its
 * key. Its enabled state is worked out from busy, active and visitKey.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SalesVisitWorkspaceActionRow(
    actions: List<Triple<String, String, ImageVector>>,
    busy: Boolean,
    active: Boolean,
    visitKey: String,
    tileWidth: Dp,
    surveys: List<JsonObject>,
    data: JsonObject,
    commands: List<JsonObject>,
    page: MutableState<String>,
) {
    // Example: with busy false and active false, "finance" is enabled but "sale" is not. With an
    // active visit and a blank visitKey, only "documents" is disabled.
    actions.forEach { (key, label, icon) ->
        // Inactive visits keep only the asset, finance and refund actions; documents need a visit key.
        val enabled = !busy && (active || key in listOf(
            "assets",
            "finance",
            "refund"
        )) && (key != "documents" || visitKey.isNotBlank())
        // The test tag is "sales.visit." followed by the key, so UI tests can find each tile by
        // its key.
        KobiOutlinedButton(
            SalesVisitWorkspaceNavigateAction(
                key,
                surveys,
                data,
                commands,
                visitKey,
                page
            ),
            Modifier
                .width(
                    tileWidth
                )
                .heightIn(
                    min = 64.dp
                )
                .testTag("sales.visit.$key"),
            enabled,
        ) {
            SalesVisitWorkspaceTileContent(
                icon,
                label
            )
        }
    }
}
