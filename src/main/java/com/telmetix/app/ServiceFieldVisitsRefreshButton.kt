/*
 * Row content that draws a compact Yenile text button with a 48dp minimum height and 8dp
 * horizontal padding; clicking it increments the shared refresh counter through
 * ServiceFieldVisitsRefreshAction.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiTextButton

internal class ServiceFieldVisitsRefreshButton(
    private val loading: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val refresh: MutableState<Int>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // remember has no keys, so the action built on first composition, with its refresh state,
        // is reused across recompositions; the button is disabled while either loading or busy is
        // true.
        KobiTextButton(
            onClick = remember { ServiceFieldVisitsRefreshAction(refresh) },
            modifier = Modifier.heightIn(min = 48.dp),
            enabled = (!loading.value) && (!busy.value),
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) { Text("Yenile") }
    }
}
