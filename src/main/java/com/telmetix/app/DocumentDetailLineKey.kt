/*
 * Builds a list key from a line's id and hash code.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal val DocumentDetailLineKey: (JsonObject) -> Any =
    { line -> "detail-line-${line.long("id")}-${line.hashCode()}" }
