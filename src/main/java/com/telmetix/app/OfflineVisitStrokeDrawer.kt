/*
 * Paints the signature pad on a white background, drawing every finished stroke plus the
 * in-progress line as 3-pixel black segments.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class OfflineVisitStrokeDrawer(
    private val strokes: MutableState<List<List<Offset>>>,
    private val line: MutableState<List<Offset>>,
) : Function1<DrawScope, Unit> {
    override fun invoke(canvas: DrawScope) {
        canvas.drawRect(Color.White)
        (strokes.value + listOf(currentLine(line))).forEach { stroke ->
            stroke.zipWithNext().forEach { (a, b) ->
                canvas.drawLine(
                    Color.Black,
                    Offset(a.x * canvas.size.width, a.y * canvas.size.height),
                    Offset(b.x * canvas.size.width, b.y * canvas.size.height),
                    3f,
                )
            }
        }
    }
}
