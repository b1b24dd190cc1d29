package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

/**
 * Verilen collection için kayıtları yükler.
 */
internal val DashboardDocumentsCollectionsLoader: suspend (String) -> List<JsonObject> =
    { col -> ApiProvider.api.collections(col).data }
