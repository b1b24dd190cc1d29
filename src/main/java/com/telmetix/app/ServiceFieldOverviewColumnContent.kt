/*
 * Draws the field-service overview as a vertical stack: a toolbar with a dropdown of visit and
 * system actions, an optional error line, a notice when visits are not allowed, a two-column grid
 * of filter cards, a button that opens visits, and the daily map. All inputs come in through the
 * constructor, and the composable only reads them or writes back through the shared mutable
 * states. A card tap stores its index in selectedFilter. Map toggles write satellite and traffic.
 * A ticket picked on the map is stored in openedTicket, so the caller sees each choice through the
 * state it passed in.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

/**
 * The list fields line up by index: titles, counts and the value written to selectedFilter all
 * refer to the same card position.
 */
internal class ServiceFieldOverviewColumnContent(
    private val visitsAllowed: Boolean,
    private val open: () -> Unit,
    private val permissions: Set<String>,
    private val today: List<JsonObject>,
    private val satellite: MutableState<Boolean>,
    private val traffic: MutableState<Boolean>,
    private val systemActions: List<Pair<String, () -> Unit>>,
    private val error: MutableState<String?>,
    private val titles: List<String>,
    private val selectedFilter: MutableState<Int?>,
    private val counts: List<Int>,
    private val openedTicket: MutableState<Long>
) {
    @Composable
    operator fun invoke() {
        // Copies each property into a local, and the lambdas and layout below read those locals.
        val visitsAllowed = visitsAllowed
        val open = open
        val permissions = permissions
        val today = today
        val satellite = satellite
        val traffic = traffic
        val systemActions = systemActions
        val error = error
        val titles = titles
        val counts = counts
        val selectedFilter = selectedFilter
        val openedTicket = openedTicket
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The trailing lambda receives closeMenu, and each item calls it before running its
            // action, so the menu is dismissed before the action runs.
            CompactFieldToolbar(
                "Bugünkü saha planı",
                "service.route.menu",
                {
                    // The badge shows how many permissions there are, and nothing at all when the
                    // set is empty.
                    if (permissions.isNotEmpty()) {
                        Text(permissions.size.toString(), style = MaterialTheme.typography.labelSmall)
                    }
                }
            ) { closeMenu ->
                DropdownMenuItem(
                    text = { Text("Saha ziyaretleri") },
                    enabled = visitsAllowed,
                    onClick = {
                        closeMenu()
                        open()
                    }
                )
                // Adds one menu item per label and action pair, in list order; none of these items
                // is disabled by visitsAllowed.
                systemActions.forEach { (label, action) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            closeMenu()
                            action()
                        }
                    )
                }
            }
            // The error line takes space only while the state holds a non-null message.
            error.value?.let { message ->
                Text(message, style = MaterialTheme.typography.bodySmall)
            }
            // The notice picks its wording by whether any permission exists at all: an empty set
            // gets the first message, and any other set gets the second.
            if (!visitsAllowed) {
                Surface(shape = RoundedCornerShape(10.dp), color = Color(0xFFF1F5F9)) {
                    Text(
                        text = if (permissions.isEmpty()) "Saha yetkisi tanımlı değil" else "Saha ziyareti yetkisi gerekli",
                        modifier = Modifier.padding(10.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Filter cards laid out as a two-column grid
            Layout(
                content = {
                    for (index in titles.indices) {
                        // Cards stay clickable only while visits are allowed, and a tap writes the
                        // card's position into selectedFilter, for example 2 for the third title.
                        Card(
                            modifier = Modifier.clickable(enabled = visitsAllowed) { selectedFilter.value = index },
                            shape = RoundedCornerShape(10.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = if (visitsAllowed) Color.White.copy(alpha = 0.08f) else Color(0xFFE2E8F0)
                            )
                        ) {
                            Text(
                                text = titles[index],
                                modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp),
                                style = MaterialTheme.typography.labelMedium
                            )
                            // If counts is shorter than titles, the missing positions show 0
                            // instead of throwing.
                            Text(
                                text = counts.getOrElse(index) { 0 }.toString(),
                                modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
                                style = MaterialTheme.typography.titleMedium,
                                color = if (visitsAllowed) Color.Unspecified else Color(0xFF64748B)
                            )
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { measurables, constraints ->
                val gap = 8.dp.roundToPx()
                // Two cells share the width minus one gap, using integer division. At a 400 px max
                // width and an 8 px gap, each cell is 196 px. The value is clamped so it never
                // goes negative.
                val cellWidth = ((constraints.maxWidth - gap) / 2).coerceAtLeast(0)
                // Every card is measured at exactly the cell width, so both columns line up
                // whatever the text length.
                val placeables = measurables.map { it.measure(Constraints.fixedWidth(cellWidth)) }
                val rows = placeables.chunked(2)
                // Each row is as tall as its tallest card, with gaps only between rows. Five cards
                // form rows of 2, 2 and 1, so the height is three row heights plus two gaps. With
                // no cards there are no rows and the height is 0.
                val height = rows.sumOf { row -> row.maxOf { it.height } } + gap * (rows.size - 1).coerceAtLeast(0)
                layout(constraints.maxWidth, height) {
                    var y = 0
                    rows.forEach { row ->
                        row.forEachIndexed { column, placeable ->
                            placeable.placeRelative(column * (cellWidth + gap), y)
                        }
                        // The second column starts at cellWidth plus the gap, for example 204 px.
                        // The gap added after the final row is never read.
                        y += row.maxOf { it.height } + gap
                    }
                }
            }
            // Enablement comes from fieldVisitsAvailable applied to permissions, not from the
            // visitsAllowed flag, while the click runs the same open callback as the menu item.
            KobiButton(
                open,
                Modifier.fillMaxWidth().heightIn(min = 52.dp),
                fieldVisitsAvailable(permissions),
                RoundedCornerShape(14.dp),
                ButtonDefaults.buttonColors(
                    containerColor = salesAccent,
                    disabledContainerColor = Color(0xFFE2E8F0),
                    disabledContentColor = Color(0xFF64748B)
                )
            ) {
                Text("Saha ziyaretlerini aç")
            }
            // The map gets the current toggle values plus setters that write back into the shared
            // states. The last callback stores the chosen ticket id in openedTicket.
            ServiceDailyMap(
                today,
                Modifier,
                satellite.value,
                { satellite.value = it },
                traffic.value,
                { traffic.value = it },
                { openedTicket.value = it }
            )
        }
    }
}
