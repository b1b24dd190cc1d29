/*
 * Routes a workspace key. "sale" and "collection" go through openFinance with the constants 3L and
 * 5L. Any other key is written straight into page as the page to show.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SalesVisitWorkspaceNavigateAction(
    private val key: String,
    private val surveys: List<JsonObject>,
    private val data: JsonObject,
    private val commands: List<JsonObject>,
    private val visitKey: String,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when (key) {
            "sale" -> openFinance(surveys, data, commands, visitKey, page, key, 3L)
            "collection" -> openFinance(surveys, data, commands, visitKey, page, key, 5L)
            else -> page.value = key
        }
    }

}
