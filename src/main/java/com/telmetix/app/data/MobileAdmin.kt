package com.telmetix.app.data

/**
 * Relative path with no leading or trailing slash; add separators when joining.
 */
const val mobileAdminPath = "api/v1/admin"

/** The whole number at a dotted path ("paging.page"); a missing or unreadable value gives [fallback]. */
fun sIntPath(obj: com.google.gson.JsonObject, path: String, fallback: Int = 0): Int =
    path.split('.').fold<String, com.google.gson.JsonElement?>(obj) { node, key -> node?.takeIf { it.isJsonObject }?.asJsonObject?.get(key) }
        ?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: fallback
