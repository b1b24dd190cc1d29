/*
 * Draws a signature pad as a list item and turns finger drags into shared stroke state. Points are
 * kept normalized, so a signature redraws correctly at any canvas size.
 */
package com.telmetix.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.SignatureItem(
    busy: MutableState<Boolean>,
    finishing: MutableState<Boolean>,
    strokes: MutableState<List<List<Offset>>>,
    current: MutableState<List<Offset>>,
    confirmed: MutableState<Boolean>
) {
    // Drawing scales each normalized point back to pixels; for example, (0.5, 0.5) on an 800×300
    // canvas lands at (400, 150). A stroke with only one point has no pairs, so it draws nothing.
    Canvas(Modifier.fillMaxWidth().aspectRatio(8f / 3f).background(Color.White).border(1.dp, Muted)
        .pointerInput(busy.value, finishing.value) {
            // Keying pointerInput on busy and finishing restarts this block when either changes,
            // which turns drawing off while either is true. A point is added only if the stroke
            // already has one, has fewer than 512 points, all strokes hold fewer than 2048 in
            // total, and the point is more than 0.002 from the last one.
            if (!busy.value && !finishing.value) detectDragGestures(
                onDragStart = SignatureDragStart(this, strokes, current, confirmed),
                onDragEnd = SignatureDragEnd(current, strokes),
                onDragCancel = { current.value = emptyList() },
                onDrag = { change, _ ->
                    change.consume()
                    // Points are stored normalized to 0..1 of the canvas size
                    val p = Offset((change.position.x / size.width).coerceIn(0f, 1f), (change.position.y / size.height).coerceIn(0f, 1f))
                    if (current.value.isNotEmpty() && current.value.size < 512 && (strokes.value.sumOf { it.size } + current.value.size) < 2048 && (p - current.value.last()).getDistance() > .002f) current.value = current.value + p
                }
            )
        }
        .semantics { contentDescription = "Müşteri imza alanı" }) {
        (strokes.value + listOf(current.value)).forEach { s -> s.zipWithNext().forEach { (a,b) -> drawLine(Ink, Offset(a.x*size.width,a.y*size.height), Offset(b.x*size.width,b.y*size.height), 3.dp.toPx(), cap = StrokeCap.Round) } }
    }
}
