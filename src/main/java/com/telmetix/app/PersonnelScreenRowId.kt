package com.telmetix.app

import com.google.gson.JsonObject
import kotlin.jvm.functions.Function1

internal object PersonnelScreenRowId : Function1<JsonObject, Any?> {
    /**
     * Each row's key comes from its "id" field.
     */
    override fun invoke(p1: JsonObject): Any? {
        return long(p1, "id")
    }
}
