/*
 * Composable content for one customer's section. It can show a visit note field, a hint, and a
 * button that starts or ends a visit through salesFieldOverviewToggleVisit. Below these come any
 * error message and an expandable list of earlier visits. Every input is fixed when the object is
 * built. The MutableState holders are shared with the caller, so writes here to note and
 * showHistory are visible outside and recompose this content. The button hands its captured values
 * to the toggle function unchanged, so the resulting state changes come back through those same
 * holders.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import kotlinx.coroutines.CoroutineScope

/**
 * current decides which fields appear and which label the button shows. history is rendered
 * exactly as given, in list order, with no sorting or filtering of entries.
 */
internal class SalesCustomerSectionLambda(
    private val current: Boolean,
    private val visitHint: String?,
    private val showHistory: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val customer: JsonObject,
    private val selected: MutableState<JsonObject?>,
    private val workspace: MutableState<JsonObject?>,
    private val coroutine: CoroutineScope,
    private val base: String,
    private val scope: MobileSessionScope,
    private val context: Context,
    private val permissions: Set<String>,
    private val active: JsonObject,
    private val error: MutableState<String?>,
    private val restoreVisit: MutableState<Boolean>,
    private val history: List<JsonObject>,
) {
    @Composable
    fun invoke(section: ColumnScope) {
        // The note field appears only while a visit is current. Each edit goes directly into the
        // shared note state, which the toggle call receives when the visit is ended.
        if (current) {
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                label = { Text("Ziyaret notu") },
            )
        }
        // A non-null visitHint is shown above a divider and also disables the visit button,
        // because the button's enabled check requires the hint to be null.
        visitHint?.let {
            Text(
                text = it,
                modifier = Modifier.padding(14.dp),
                color = SalesSheetMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
        }
        val modifier = Modifier.fillMaxWidth().padding(10.dp)
        val alignment = Alignment.Center
        Box(
            modifier = modifier,
            contentAlignment = alignment,
        ) {
            // The same button serves both starting and ending a visit. current and note are passed
            // along with the other captured values, and only the label inside differs between the
            // two cases.
            KobiButton(
                onClick = {
                    salesFieldOverviewToggleVisit(
                        current = current,
                        customer = customer,
                        selected = selected,
                        workspace = workspace,
                        coroutine = coroutine,
                        busy = busy,
                        base = base,
                        scope = scope,
                        context = context,
                        permissions = permissions,
                        active = active,
                        note = note,
                        error = error,
                        restoreVisit = restoreVisit,
                    )
                },
                modifier = Modifier.testTag("sales.visit.start"),
                // A visit can only be started when nothing is running and no hint blocks it
                enabled = !busy.value && visitHint == null,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF14783D),
                    contentColor = Color.White,
                    disabledContainerColor = Color.White.copy(alpha = 0.14f),
                    disabledContentColor = Color.White.copy(alpha = 0.76f),
                ),
            ) {
                Text(if (current) "Ziyareti bitir" else "Ziyarete başla")
            }
        }
        // Any non-null error is rendered here, whatever the busy or hint state. An empty string
        // still composes a Text with no visible content.
        error.value?.let { message ->
            Text(
                text = message,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                color = SalesSheetMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Each click flips showHistory, and the list below is composed only while it is true.
        // Because the state is shared, the expanded choice survives recompositions of this
        // section.
        SalesCustomerLink(
            label = "Önceki ziyaretler",
            expanded = showHistory.value,
            onClick = {
                showHistory.value = !showHistory.value
            },
        )
        if (showHistory.value) {
            Column(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With an empty history only this placeholder appears, since the loop below then
                // has nothing to draw.
                if (history.isEmpty()) {
                    Text("Henüz ziyaret kaydı bulunmuyor.", color = SalesSheetMuted)
                }
                for (visit in history) {
                    // For cancelled visits the note gets a cancellation prefix. For example,
                    // isCancelled true with note "Kapalı" gives "İptal edildi · Kapalı".
                    val status = sText(visit, "note").let { note ->
                        if (sBool(visit, "isCancelled")) "İptal edildi · $note" else note
                    }
                    // Blank parts are dropped before joining with " · ". A visit with a blank
                    // status shows only the formatted arrival time, and if both parts are blank
                    // the Text is empty.
                    listOf(
                        sfVisitDateTime(sText(visit, "arrivedAtUtc")),
                        status,
                    ).filter(String::isNotBlank).joinToString(" · ").let { line ->
                        Text(line, color = salesWarmText, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
