/*
 * Copies a chosen representative's id and its mapped text fields into a quotation change object.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class RepresentativeChange(private val repId: Long, private val rep: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        thisChange.addProperty("representativeId", repId)
        // Each pair maps a change key to the representative field it is copied from.
        quotationRepFields.forEach { (key, field) ->
            thisChange.addProperty(key, sText(rep, field))
        }
    }

}
