/*
 * Applies an edited work note in three places: the screen's note state, the current draft JSON,
 * and the persisted offline copy of that draft.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope


internal class DraftWorkNoteUpdate(
    private val workState: MutableState<String>,
    private val draftState: MutableState<JsonObject?>,
    private val identity: MobileSessionScope,
    private val base: String,
    private val revisionState: MutableIntState,
) : Function1<String, Unit> {
    override fun invoke(note: String) {
        setWorkNote(workState, note)
        // The draft must be non-null here, or the !! throws. Changing the note also removes
        // signedAtUtc from the same draft object.
        getDraft(draftState)!!.addProperty("workNote", note)
        getDraft(draftState)!!.remove("signedAtUtc")
        // Runs only after both draft edits, so the copy it saves holds the new note without
        // signedAtUtc.
        offlineVisitScreenPersist(identity, base, draftState, revisionState)
    }
}
