/*
 * Renders a pick group's label followed by the number of entries currently selected for that group
 * in the shared picks state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.AdminPick

internal class PickCountLabel(
    private val group: AdminPick,
    private val picks: MutableState<Map<String, List<String>>>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        // A group with no entry in the map shows 0. For example, label "Cities" with three
        // selected items reads "Cities · 3 seçili".
        Text(
            group.label +
                " · " +
                (
                    picks.value[group.key]
                        ?: emptyList()
                ).size +
                " seçili",
        )
    }
}
