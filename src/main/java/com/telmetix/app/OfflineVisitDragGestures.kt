/*
 * Captures a hand-drawn signature: while the day is unlocked, each drag adds pointer positions to
 * the in-progress line. On release, the line moves into the finished strokes, the strokes are
 * written into the draft JSON, and the draft is persisted.
 */
package com.telmetix.app

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

internal suspend fun PointerInputScope.offlineVisitDragGestures(
    dayLocked: Boolean,
    line: MutableState<List<Offset>>,
    confirmed: MutableState<Boolean>,
    strokes: MutableState<List<List<Offset>>>,
    draftState: MutableState<JsonObject?>,
    identity: MobileSessionScope?,
    base: String,
    revision: MutableIntState,
) {
    // When dayLocked is true no detector is installed, so drags are ignored.
    if (!dayLocked) detectDragGestures(
        onDragStart = offlineVisitStrokeStart(line, confirmed),
        onDragEnd = {
            if (currentLine(line).size > 1 && currentStrokes(strokes).size < 16) setStrokes(strokes, currentStrokes(strokes) + listOf(currentLine(line)))
            setLine(line, emptyList())
            currentDraft(draftState)!!.add("strokes", Gson().toJsonTree(currentStrokes(strokes).map { stroke -> stroke.map { point -> mapOf("x" to point.x, "y" to point.y) } }))
            currentDraft(draftState)!!.remove("signedAtUtc")
            offlineVisitScreenPersist(identity, base, draftState, revision)
        },
    ) { change, _ ->
        change.consume()
        // Points are stored normalized to the canvas size.
        if (currentLine(line).size < 512) setLine(line, (currentLine(line) + Offset((change.position.x / size.width).coerceIn(0f, 1f), (change.position.y / size.height).coerceIn(0f, 1f))))
    }
}
