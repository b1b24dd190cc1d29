/*
 * Reloads the gallery panel on retry by calling productGalleryPanelRefresh with unchanged
 * arguments, exactly like the launch path, so both use one loading routine.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

internal suspend fun productGalleryPanelRefreshOnRetry(
    id: Long,
    origin: String,
    identity: MobileSessionScope,
    info: MutableState<JsonObject>,
    selection: MutableIntState
) {
    productGalleryPanelRefresh(id, origin, identity, info, selection)
}
