/*
 * Draws the outlined button that opens the technical-visits view; clicking only sets showingVisits
 * to true, leaving it to whoever reads that state to show the visits. The button is disabled while
 * busy, while there is pending work or in read-only mode.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton

internal class ServiceTicketVisitsButton(
    private val showingVisits: MutableState<Boolean>,
    private val hasPendingWork: Boolean,
    private val readOnly: Boolean,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // busy is read during composition, so a change to it enables or disables the button on
        // recomposition; hasPendingWork and readOnly are fixed when this object is built.
        KobiOutlinedButton(onClick = { showingVisits.value = true }, enabled = !busy.value && !hasPendingWork && !readOnly) {
            Icon(Icons.Filled.History, contentDescription = "Visitas Técnicas")
            Spacer(Modifier.width(8.dp))
            Text("Visitas Técnicas")
        }
    }
}
