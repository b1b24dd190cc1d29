/*
 * Function object that maps a row JsonObject to its Long "id" through sId.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object SalesCountReviewIdMapper : (JsonObject) -> Long {
    override fun invoke(it: JsonObject) = sId(it, "id")
}
