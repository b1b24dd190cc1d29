/*
 * A function object that returns a row's "id" value read with sId.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object StatusIdSelector : (JsonObject) -> Any? {
    override fun invoke(it: JsonObject): Any? = it.sId("id")
}
