/*
 * Removes one media item from a product once the removal is confirmed. It clears the pending
 * removal, then runs the delete call through work with the scope, busy and error states. After the
 * call it refreshes the product info and selection and calls onChanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

import kotlinx.coroutines.CoroutineScope

private class RemoveMediaAction(
    private val remove: MutableState<Long?>,
    private val id: Long,
    private val mediaId: Long,
    private val data: JsonObject,
    private val onChanged: () -> Unit,
    private val origin: String,
    private val identity: MobileSessionScope,
    private val info: MutableState<JsonObject?>,
    private val selection: MutableIntState,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Reset before work is launched, so the pending removal is cleared whether or not the
        // request succeeds.
        remove.value = null
        work(scope, busy, origin, identity, error) {
            ApiProvider.api.removeProductMedia(id, mediaId, data.sText("token"))
            // Only reload and notify while the same session and origin are still active
            if (current(origin, identity)) {
                refresh(id, origin, identity, info, selection)
                onChanged()
            }
        }
    }
}
