/*
 * Singleton selector that extracts a JSON row's personnelId field as a nullable Long.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object PersonnelIdSelector : (JsonObject) -> Long? {
    override fun invoke(value: JsonObject): Long? = value.sId("personnelId")
}
