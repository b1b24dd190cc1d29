/*
 * Builds a list item key from a document's kind and id fields.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object CommerceKeySelector : (JsonObject) -> Any {
    override operator fun invoke(it: JsonObject): Any = "commerce-${it.text("kind")}-${it.long("id")}"
}
