/*
 * Keys a template JSON object as "template-" plus what sId returns for its "id" field.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal object PrintDesignsScreenTemplateKey : (JsonObject) -> Any {
    override fun invoke(template: JsonObject): Any {
        return "template-${sId(template, "id")}"
    }
}
