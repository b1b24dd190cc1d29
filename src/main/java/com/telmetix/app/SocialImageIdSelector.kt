/*
 * Maps an image object to its "id" field, read as a string.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object SocialImageIdSelector : Function1<JsonObject, Any> {
    override fun invoke(image: JsonObject): Any = image.get("id").asString
}
