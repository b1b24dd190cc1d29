/*
 * Adds a top-bar action that starts a new loyalty program by routing to id 0.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LoyaltyProgramsActions(private val id: Long?, private val route: MutableState<LoyaltyRoute>, private val loading: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // Shown only when no program is open and nothing is loading; id 0 is the case the title
        // shows as a new program.
        if (id == null && !loading.value) {
            TextButton(
                { route.value = LoyaltyRoute(0L) },
            ) { Text("Yeni program") }
        }
    }
}
