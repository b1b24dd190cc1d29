/*
 * Holds a no-argument action for the invite dialog's confirm step, built from the shared screen
 * states. On invoke it clears the dialog flag and then hands the open detail to
 * `mobileAdminWrite`. The detail's id builds the path under `base`, and its token and an empty
 * JSON body go with it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.AdminDetail
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

// Closes the invite dialog and sends the invite for the open detail.
internal class MobileAdminInviteAction(
    private val inviteState: MutableState<Boolean>,
    private val detailState: MutableState<AdminDetail?>,
    private val base: String,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val savingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val errorState: MutableState<String?>,
    private val messageState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The dialog closes even when no detail is open; in that case nothing is written.
        inviteState.value = false
        detailState.value?.let { metadata ->
            mobileAdminWrite(
                scope, loadingState, savingState, identity,
                origin, errorState, messageState, refreshState,
                "$base/${metadata.id}/invite", metadata.token, JsonObject(),
            )
        }
    }
}
