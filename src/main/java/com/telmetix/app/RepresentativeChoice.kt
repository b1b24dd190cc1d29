/*
 * Finds the representative with the chosen id and applies its details to the quotation form state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal class RepresentativeChoice(private val reps: List<JsonObject>, private val values: MutableState<JsonObject>) : (Long) -> Unit {
    override fun invoke(repId: Long) {
        // first throws NoSuchElementException when no representative in the list has this id.
        val rep = reps.first { sId(it, "id") == repId }
        changeQuotationForm(values, RepresentativeChange(repId, rep))
    }

}
