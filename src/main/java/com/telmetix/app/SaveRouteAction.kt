/*
 * Posts a survey map and optional content through saveSalesRoute inside work, passing the token
 * field of the captured payload, then opens the form for the returned id and bumps the refresh
 * counter.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

import kotlinx.coroutines.CoroutineScope

private class SaveRouteAction(
    private val endpoint: String,
    private val payload: JsonObject,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val route: MutableState<SurveyManagementRoute>,
    private val refresh: MutableIntState,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) : (Map<String, Any?>, String?) -> Unit {
    override fun invoke(input: Map<String, Any?>, content: String?) {
        work(scope, busy, identity, origin, error) {
            // The request body wraps the input map under survey and the content under
            // customerExcel.
            val element = ApiProvider.api.saveSalesRoute(
                endpoint,
                sText(payload, "token"),
                Gson().toJsonTree(mapOf("survey" to input, "customerExcel" to content))
            )
            // A response that arrives after current(identity, origin) turns false is dropped, so
            // route and refresh stay untouched.
            if (!current(identity, origin)) return@work
            route.value = SurveyManagementRoute("form", sId(element, "id"))
            refresh.intValue = refresh.intValue + 1
        }
    }
}
