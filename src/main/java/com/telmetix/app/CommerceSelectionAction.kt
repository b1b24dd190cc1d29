/*
 * Click handler that stores a document's kind and id as the current commerce selection.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class CommerceSelectionAction(
    private val doc: JsonObject,
    private val commerceSelection: MutableState<Pair<String, Long>?>
) : () -> Unit {
    override fun invoke() {
        // Writing the state makes readers of the selection recompose with the new pair.
        commerceSelection.value = doc.text("kind") to doc.long("id")
    }
}
