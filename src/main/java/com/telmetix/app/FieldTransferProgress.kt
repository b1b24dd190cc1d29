/*
 * Shows a multi-step transfer as a card with a status title, a step count, a percentage, an
 * animated bar and one row per step label. The step number is clamped first, and everything else
 * is derived from it: the fill fraction, the shared accent colour and each row's done or active
 * state. Compact mode keeps the same card but shows only a single step row.
 */
package com.telmetix.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtMost

@Composable
fun FieldTransferProgress(step: Int, labels: List<String>, failed: Boolean = false, compact: Boolean = false) {
    // Clamps the step to 0..labels.size, where labels.size means every step is finished; for
    // example, step 7 with 4 labels becomes 4, and step -1 becomes 0.
    val safeStep = step.coerceIn(0, labels.size)
    // The empty-list guard avoids dividing by zero; otherwise 2 finished steps out of 4 give 0.5.
    val target = if (labels.isEmpty()) 0f else safeStep.toFloat() / labels.size.toFloat()
    val progress by /* Yüzde barı gerçek adım sayısına göre akıcı olarak güncellenir. */
        animateFloatAsState(
        targetValue = target,
        animationSpec = tween(durationMillis = 450),
        label = "transferProgress"
    )
    // Failure is checked first, so a failed run shows the warning colour even at the last step. An
    // empty list makes safeStep equal labels.size, so it takes the complete branch while target
    // stays 0.
    val activeColor = when {
        failed -> Color(0xFFFFA500)
        safeStep == labels.size -> Color(0xFF4ADE80)
        else -> dashboardHighlight
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(dashboardPanel, RoundedCornerShape(18.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    when {
                        // Follows the same precedence as activeColor, so the title and the colour
                        // always agree.
                        failed -> "İşlem duraklatıldı"
                        safeStep == labels.size -> "Tamamlandı"
                        else -> "Veriler işleniyor"
                    },
                    fontWeight = FontWeight.SemiBold,
                    color = Color.White
                )
                Text(
                    "$safeStep / ${labels.size} adım tamamlandı",
                    style = MaterialTheme.typography.bodySmall,
                    color = dashboardMuted
                )
            }
            // Uses the raw target rather than the animated value, so the number jumps at once
            // while the bar catches up; toInt truncates, so 1 of 3 shows 33.
            Text(
                "%${(100 * target).toInt()}",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = activeColor
            )
        }
        // Takes the animated progress as a lambda, so the bar follows the 450 ms tween.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
                .clip(RoundedCornerShape(6.dp)),
            color = activeColor,
            trackColor = dashboardBorder.copy(alpha = 0.35f)
        )
        labels.forEachIndexed { index, label ->
            // Kompakt görünümde yalnızca geçerli adım gösterilir.
            if (compact && index != safeStep.coerceAtMost(labels.lastIndex)) return@forEachIndexed
            // Steps before safeStep count as done and the step at safeStep is active; at
            // completion every row is done and none is active.
            val done = index < safeStep
            val active = index == safeStep
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (active) salesInk else Color.Transparent,
                        RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .background(
                            when {
                                // Finished steps get a faint green circle, while the active step
                                // takes the shared accent colour.
                                done -> Color(0xFF4ADE80).copy(alpha = 0.18f)
                                active -> activeColor
                                else -> salesInk
                            },
                            CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        when {
                            done -> "✓"
                            // The mark only appears on the active row, so a failure reported after
                            // the last step shows only ticks.
                            active && failed -> "!"
                            else -> "${index + 1}"
                        },
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (active) salesInk else if (done) Color(0xFF4ADE80) else dashboardMuted
                    )
                }
                // Only upcoming steps are muted, and only the active label is semibold.
                Text(
                    label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (!done && !active) dashboardMuted else Color.White,
                    fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
                )
            }
        }
    }
}
