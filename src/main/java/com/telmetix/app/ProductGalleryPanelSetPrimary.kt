/*
 * Asks the API to make one media item the product's primary. It then reloads the panel's info and
 * selection and calls onChanged, but only if the panel still matches the same origin and session.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

internal suspend fun productGalleryPanelSetPrimary(
    id: Long,
    mediaId: Long,
    data: JsonObject,
    onChanged: () -> Unit,
    origin: String,
    identity: MobileSessionScope,
    info: MutableState<JsonObject>,
    selection: MutableIntState
) {
    // The token and rowVersion sent with the request come from the product data the caller already
    // holds.
    ApiProvider.api.setProductMediaPrimary(id, mediaId, data.sText("token"), data.sText("rowVersion"))
    // Only reload and notify if the panel still belongs to the same origin and session.
    if (productGalleryPanelCurrent(origin, identity)) {
        productGalleryPanelRefresh(id, origin, identity, info, selection)
        // This runs after the refresh call returns, so by then info and selection hold the
        // reloaded data.
        onChanged()
    }
}
