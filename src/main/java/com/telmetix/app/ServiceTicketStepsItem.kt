/*
 * Draws a six-tab step bar for a service visit, then a heading for the current step. Each tab's
 * enabled flag comes from the fixed constructor flags and the current values of the shared states.
 * Tapping an enabled tab writes its index into visitStep. The highlight and the heading both read
 * visitStep back, so one tap updates both.
 */
package com.telmetix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Plain values are fixed for this instance, while the MutableState fields are shared with the
 * caller, and reading them during composition makes the bar recompose when they change.
 */
internal class ServiceTicketStepsItem(
    private val readOnly: Boolean,
    private val workflowReady: Boolean,
    private val status: Int,
    private val photoAccepted: Boolean,
    private val workAccepted: Boolean,
    private val visitStep: MutableState<Int>,
    private val workflowProgressSaving: MutableState<Boolean>,
    private val detailLoading: MutableState<Boolean>,
    private val photoBytes: MutableState<ByteArray?>,
    private val workNote: MutableState<String>,
) {
    /**
     * An operator extension on LazyItemScope, so it is called from inside a lazy list item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            listOf("Bilgi", "Fotoğraf", "İşlem", "Parça", "Onay", "Çıktı").forEachIndexed { i, label ->
                // The output step is reachable whenever nothing is loading or saving; the others follow the workflow state.
                val enabled = if (i == 5) {
                    // Steps other than the output step ignore readOnly, which only blocks this
                    // one.
                    !workflowProgressSaving.value && !detailLoading.value && !readOnly
                } else {
                    // Status 4 or a first or second tab (i <= 1) is always enough. Otherwise, for
                    // status 2 with photoAccepted, no pending photoBytes and workAccepted, tabs 0
                    // to 4 open, but typing into workNote locks tabs 3 and 4 again.
                    workflowReady && (
                        status == 4 || i <= 1 ||
                            (
                                photoBytes.value == null && photoAccepted && (
                                    i <= 2 || (workAccepted && workNote.value.isBlank())
                                )
                                )
                        )
                }
                // weight(1f) splits the width equally across the six tabs, and a disabled tab
                // keeps its colors and only ignores taps.
                Column(
                    Modifier.weight(1f)
                        .background(if (i == visitStep.value) Teal.copy(alpha = .15f) else Muted.copy(alpha = .06f), RoundedCornerShape(10.dp))
                        .clickable(enabled = enabled, onClick = { visitStep.value = i })
                        .padding(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("${i + 1}", color = if (i == visitStep.value) Teal else Muted, fontWeight = FontWeight.Bold)
                    Text(label, color = if (i == visitStep.value) Teal else Muted, fontSize = 11.sp)
                }
            }
        }
        // This list follows the tab order at 42, and a visitStep outside 0 to 5 throws here.
        val stepTitle = listOf("Müşteri ve iş bilgileri", "Fotoğraflar", "Yapılan işler", "Parça / işçilik", "Müşteri onayı ve imza", "Servis formu ve çıktı")[visitStep.value]
        Text("Adım ${visitStep.value + 1} / 6 · $stepTitle", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}
