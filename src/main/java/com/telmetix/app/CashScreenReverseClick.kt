/*
 * Click handler that records a pending action as the pair "reverse" and the row's long_ id value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

class CashScreenReverseClick(
    private val row: JsonObject,
    private val mutation: MutableState<Pair<String, Long>?>,
) : () -> Unit {
    override fun invoke() {
        mutation.value = "reverse" to row.long_("id")
    }
}
