/*
 * Renders one service-visit ticket as a card inside a column. The card has a tappable header with
 * the customer name, tag chips and an expand arrow; when expanded it adds detail rows and the
 * action controls below. Expansion is shared state: expandedTicket holds at most one ticket id, so
 * opening one card collapses whichever card was open before. Most parameters are not read here and
 * are passed through unchanged to ServiceVisitActions, so its writes reach the same MutableState
 * holders every card reads.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import kotlinx.coroutines.CoroutineScope

/**
 * The opt-in is needed because FlowRow belongs to the experimental foundation layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.VisitCardContent(
    ticket: JsonObject,
    expandedTicket: MutableState<Long?>,
    history: MutableState<List<JsonObject>>,
    current: MutableState<JsonObject?>,
    permissions: Set<String>,
    store: ServiceVisitOutbox,
    formTicket: MutableState<Long?>,
    context: Context,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    pending: MutableState<List<PendingServiceVisit>>,
    identity: MobileSessionScope,
    offline: MutableState<Boolean>,
    offlineTicket: MutableState<Long?>,
    scope: CoroutineScope,
    message: MutableState<String?>,
    note: MutableState<String>,
    refresh: MutableState<Int>,
    photoTicket: MutableState<Long?>
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The id is read once and reused for the toggle, the arrow icon and the decision to draw
        // details, so all three always agree.
        val ticketId = fieldId(ticket, "id")
        Row(
            // Tapping the header toggles this ticket's details open or closed.
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable {
                // With expandedTicket holding 42, tapping card 42 sets it to null and closes it,
                // while tapping card 7 sets it to 7, which closes card 42 and opens card 7.
                expandedTicket.value = if (expandedTicket.value == ticketId) null else ticketId
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weight gives this column all the width left after the spacer and icon, so a long
            // customer name is cut off with an ellipsis instead of pushing the arrow out of the
            // row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    text = "M\u00fc\u015fteri: ${fieldText(ticket, "customerName")}",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Tags wrap onto extra lines when they do not fit in one row, with 8dp between
                // items and 3dp between lines.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    ServiceVisitTags(ticket, history, current)
                }
            }
            Spacer(Modifier.width(8.dp))
            // Both the arrow image and its spoken description follow this flag, so screen readers
            // announce hide or show to match the arrow.
            val expanded: Boolean = expandedTicket.value == ticketId
            Icon(
                imageVector = if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                contentDescription = if (expanded) "Ayr\u0131nt\u0131lar\u0131 gizle" else "Ayr\u0131nt\u0131lar\u0131 g\u00f6ster",
                modifier = Modifier.size(20.dp)
            )
        }
        // Collapsed cards skip composing the detail rows and actions entirely; they are only built
        // while this ticket is the expanded one.
        if (expandedTicket.value == ticketId) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
            VisitDetailField("Fi\u015f no", fieldText(ticket, "code"))
            VisitDetailField("Talep / ar\u0131za", fieldText(ticket, "description"))
            VisitDetailField("Servis adresi", fieldText(ticket, "serviceAddress"))
            VisitDetailField("Seri numaras\u0131", fieldText(ticket, "serialNumber"))
            // A blank phone becomes null and its row is left out, whereas the fields above are
            // always shown even when their text is blank.
            val contactPhone: String? = fieldText(ticket, "contactPhone").takeIf { it.isNotBlank() }
            if (contactPhone != null) {
                VisitDetailField("\u0130leti\u015fim telefonu", contactPhone)
            }
            // The actions get the same state holders this card received, so busy, error, message
            // and refresh changes they make are visible to the rest of the screen.
            ServiceActionFlow(true) {
                ServiceVisitActions(
                    ticketId,
                    ticket,
                    permissions,
                    store,
                    formTicket,
                    context,
                    error,
                    current,
                    busy,
                    loading,
                    pending,
                    identity,
                    offline,
                    offlineTicket,
                    scope,
                    message,
                    note,
                    refresh,
                    photoTicket
                )
            }
        }
    }
}
