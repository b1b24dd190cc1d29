/*
 * Forwards each Long it receives into the route MutableLongState through setEditorRoute.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableLongState

class SurveyEditorRouteChange(
    private val route: MutableLongState,
) : (Long) -> Unit {
    override fun invoke(it: Long) = setEditorRoute(route, it)
}
