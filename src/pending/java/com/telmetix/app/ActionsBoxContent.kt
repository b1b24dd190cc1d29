/*
 * Renders a set of clickable action cards inside a BoxWithConstraints, sizing each card from the
 * measured width so the cards wrap into rows of equal columns. Each click hands the card's title
 * to runAction, along with the shared data, commands, surveys, visitKey and the page state. The
 * busy flag disables every card at once, and active switches both the border and the icon tint to
 * cyan.
 */
package com.telmetix.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

/**
 * Lays the action cards out in equal-width columns that together fill the available width.
 */
private class ActionsBoxContent(
    private val actions: List<Triple<String, String, ImageVector>>,
    private val busy: Boolean,
    private val active: Boolean,
    private val visitKey: String,
    private val surveys: List<JsonObject>,
    private val data: JsonObject,
    private val commands: List<JsonObject>,
    private val page: MutableState<String>,
) : @Composable BoxWithConstraintsScope.() -> Unit {
        /**
         * FlowRow belongs to the experimental layout API, so it needs this opt-in.
         */
        @OptIn(ExperimentalLayoutApi::class)
        @Composable
        override fun invoke(p1: BoxWithConstraintsScope) {
            val maxW = p1.maxWidth
            // These are plain dp counts that only feed the column count, so a card can end up
            // narrower than 140dp: at maxW = 100, (100+12)/152 truncates to 0, coerces to 1
            // column, and the single card is 100dp wide.
            val minW = 140
            val spacing = 12
            // Largest n with n*140 + (n-1)*12 <= maxW, capped at actions.size. For 600dp:
            // (600+12)/152 = 4.02, so 4 columns. An empty actions list keeps the upper bound at 1,
            // so the range is never empty.
            val maxCols = ((maxW.value + spacing) / (minW + spacing)).toInt().coerceIn(1, maxOf(1, actions.size))
            // Takes out the gaps so the cards plus the spacedBy gaps fill the row exactly: (600 -
            // 36)/4 = 141dp.
            val cardWidth = (maxW - (spacing.dp * (maxCols - 1))) / maxCols

            // Both directions use the same 12dp gap that cardWidth subtracts, so maxCols cards
            // fill a row before it wraps.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(spacing.dp),
                verticalArrangement = Arrangement.spacedBy(spacing.dp),
            ) {
                // Each Triple is title, description and icon, and the title alone tells runAction
                // which action was tapped.
                actions.forEach { (title, desc, icon) ->
                    Card(
                        modifier = Modifier.width(cardWidth),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Brand.Panel),
                        border = BorderStroke(1.dp, if (active) Brand.Cyan else Brand.Border),
                        enabled = !busy,
                        onClick = { runAction(title, data, commands, visitKey, page, surveys) },
                    ) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The icon has a null content description, so only the title text is
                            // announced.
                            Icon(icon, null, tint = if (active) Brand.Cyan else Brand.Text2)
                            Text(title, color = Brand.Text, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            Text(desc, color = Brand.Text3, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
