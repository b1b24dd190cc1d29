/*
 * Refreshes the gallery panel when it first launches by passing every argument straight to
 * productGalleryPanelRefresh, so launch and retry load the same way.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

internal suspend fun productGalleryPanelRefreshOnLaunch(
    id: Long,
    origin: String,
    identity: MobileSessionScope,
    info: MutableState<JsonObject>,
    selection: MutableIntState
) {
    productGalleryPanelRefresh(id, origin, identity, info, selection)
}
